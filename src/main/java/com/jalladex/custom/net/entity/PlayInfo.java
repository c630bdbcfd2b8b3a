/*
 * Groups one movie's details with its screenings, kept in shows as ShowInfo lists keyed by date
 * string; HashMap.get returns null for a date with no entry, so callers must handle a missing day.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 电影放映信息
 */
public class PlayInfo implements Serializable {
    public String movie_id;
    public String movie_name;
    public String movie_score;
    public String movie_desc;
    public String movie_img_url;
    /**
     * 电影格式
     */
    public String movie_format;
    public List<String> days;
    /**
     * 标记是否是新上电影
     */
    public String is_new;
    public String sort;
    /**
     * key是日期，如20150215，value是放映列表
     */
    public HashMap<String, List<ShowInfo>> shows;
}
