/*
 * Serializable advert: a title, the image URL the carousel shows, and the link opened on tap.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

public class Advert implements Serializable {
    public String title;
    public String img_url;
    public String link_url;
}
