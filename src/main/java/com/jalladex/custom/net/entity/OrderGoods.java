/*
 * Serializable goods line in an order, with price and quantity kept as text.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

public class OrderGoods implements Serializable {
    public String id;
    public String name;
    public String price;
    public String num;
    public String img_url;

    /**
     * Line total is price times quantity, so "35.5" and "2" give 71.0. A missing or malformed
     * value gives 0.
     */
    public float getPrice() {
        try {
            return Float.parseFloat(price) * Integer.parseInt(num);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
