/*
 * Holds one cinema's details as public fields for passing between screens or through Java
 * serialization: mostly strings, plus an array of photo entries and a list of FeatureInfo special
 * services.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 影院信息
 */
public class CinemaData implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize after fields are added to
     * the class.
     */
    private static final long serialVersionUID = 3352645129639602612L;

    public String id;
    public String name;
    public String address;
    public String subway;
    public String notice;
    public String bus_line;
    public String district_code;
    public String[] photo;
    public String phone;
    /**
     * 1:可以卖爆米花 0 ：不可以
     */
    public String have_goods;
    /**
     * 可以卖爆米花的分钟数
     */
    public String can_sell_minutes;
    /**
     * 经度和纬度
     * 用逗号分隔
     */
    public String coordinate;
    /**
     * 特色服务
     */
    public List<FeatureInfo> feature_info;

}
