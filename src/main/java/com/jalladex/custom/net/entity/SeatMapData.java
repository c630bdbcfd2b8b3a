/*
 * Describes one screening's seat map: hall and movie details, price strings, grid size, seat rows
 * as lists of strings and any lianchang_movie entries. getLianChangMsg turns those entries into a
 * reminder text for the user.
 */
package com.jalladex.custom.net.entity;

import android.content.Context;

import adapter.DateAdapter;

import java.io.Serializable;
import java.util.List;

public class SeatMapData implements Serializable {
    public String is_member_only;
    public String hall_name;
    public String cinema_id;
    public String cinema_name;
    public String start_time;
    public String end_time;
    public String media;
    /**
     * 价格。单位：分
     */
    public String price;
    public String language;
    public String handle_fee;
    public String movie_name;
    public String movie_img_url;
    public String total_seat;

    /**
     * 总排数、
     */
    public String max_x;
    /**
     * 总列数。
     */
    public String max_y;

    /**
     * 座位信息数组
     */
    public List<List<String>> seat_data;
    /**
     * 1：连场放映  0 ：不是
     */
    public String is_lianchang;
    /**
     * 连场放映 数组
     */
    public List<SeatMapLianChangMovie> lianchang_movie;

    public String play_date;
    /**
     * 售票节目类型
     * 0：电影
     * 1：戏剧
     * 2：演唱会
     * 3：赛事
     */
    public String play_type;

    /**
     * 获取连场信息
     *
     * @return 连场信息
     */
    public String getLianChangMsg(Context context) {

        // Starts empty, so a screening with no lianchang_movie entries returns "" rather than
        // null.
        String msg = "";

        if (lianchang_movie != null && lianchang_movie.size() != 0) {

            // Opens with the date from DateAdapter.formatDate, followed directly by start_time, a
            // "-", end_time and the number of movies.
            msg += "您选择的场次为" + DateAdapter.formatDate(context, play_date) + this.start_time + "-" + this.end_time + "的连场场次，包含"
                    + this.lianchang_movie.size() + "部影片，";

            // i only marks the first title, so titles come out as 《A》、《B》、《C》, with the
            // enumeration comma before every title except the first.
            int i = 0;
            for (SeatMapLianChangMovie lianChangMovie : lianchang_movie) {

                if (i == 0) {
                    msg += "《" + lianChangMovie.movie_name + "》";
                } else {
                    msg += "、《" + lianChangMovie.movie_name + "》";
                }

                i++;

            }

            msg += "，请认真核对，合理安排时间。";

        }

        return msg;

    }
}
