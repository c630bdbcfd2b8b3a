/*
 * Serializable seat with an id, a display name and a sale-state string; getters expose the id and
 * the name.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class Seat implements Serializable {
    public String sitid;
    public String sitname;
    /**
     * 0 可选，1 已售
     */
    public String state;

    public String getSitid() {
        return sitid;
    }

    public String getSitname() {
        return sitname;
    }
}
