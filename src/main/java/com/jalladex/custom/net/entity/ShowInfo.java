/*
 * Describes one screening: ids, prices, times, hall, seat and sale flags, lianchang details and
 * the promotion type. Every field is a public String, so callers must parse numbers and compare
 * flags as strings, and a field that is never set stays null.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 场次信息
 */
public class ShowInfo implements Serializable {
    public String show_id;
    /**
     * 节目ID
     */
    public String movie_id;
    public String price;
    /**
     * 原价格
     */
    public String origi_price;
    public String start_date;
    public String start_time;
    public String end_time;
    public String media;
    public String language;
    public String hall_name;
    /**
     * 座位类型0为普通厅，1为VIP厅，2为可选座
     */
    public String remain_seat_type;
    /**
     * 1：可以 0 ：否
     */
    public String is_sale;
    /**
     * 是否是连场放映
     */
    public String is_lianchang;
    /**
     * 第二个影片名称
     */
    public String liangchang_movie;
    public String movie_img_url;
    /**
     * 电影名称
     */
    public String movie_name;
    /**
     * 是否全部售完
     */
    public String is_all_sold;
    /**
     * 属于哪一天的场次
     */
    public String taday;

    /**
     * 放映时间日期
     */
    public String show_date;
    /**
     * 促销类型
     * 定额促销 : quota
     * 打折促销 : discount    （暂时无此功能）
     */
    public String promotion_type;

}
