package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 卖品
 */
public class OrderGoods implements Serializable {
    public String id;
    public String name;
    /**
     * 单价。单位：分
     */
    public String price;
    public String num;
    public String img_url;

    /**
     * @return 单价×数量，不是数字时为0
     */
    public float getPrice() {
        try {
            return Float.parseFloat(price) * Integer.parseInt(num);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
