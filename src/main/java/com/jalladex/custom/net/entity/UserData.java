/*
 * Serializable holder of four public string fields that together describe one user.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

public class UserData implements Serializable {
    public String nickname;
    public String mobile;
    public String head_img;
    public String card_num;
}
