/*
 * Serializable pair of a feature name and its description text.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

public class FeatureInfo implements Serializable {
    public String name;
    public String desc;
}
