package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 影院特色服务
 */
public class FeatureInfo implements Serializable {
    public String name;
    public String desc;
}
