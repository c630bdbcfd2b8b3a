/*
 * Serializable movie record of text fields, plus a string list in poster_data, so it can travel in
 * an Intent or a Bundle.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

public class MovieData implements Serializable {
    public String movie_id;
    public String movie_name;
    public String movie_img_url;
    public String movie_director;
    public String movie_cast;
    public String movie_type;
    public String movie_length;
    public String movie_desc;
    public String movie_trailer_url;
    public List<String> poster_data;
}
