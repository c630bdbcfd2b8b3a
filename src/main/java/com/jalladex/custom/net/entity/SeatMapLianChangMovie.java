/*
 * Serializable holder for a movie's name and its start time, both kept as plain strings.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 连场放映的影片
 */
public class SeatMapLianChangMovie implements Serializable {
    public String movie_name;
    public String start_time;
}
