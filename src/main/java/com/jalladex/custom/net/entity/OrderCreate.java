/*
 * Carries the server's reply when an order is created: amounts as strings, the member-card rules,
 * the bound cards and the order number. Unlike Order, bind_cards here is a list of MemberCard.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

public class OrderCreate implements Serializable {

    /**
     * 获取订单信息时的时间
     */
    public String server_time;

    /**
     * 价格。单位：分
     */
    public String ticket_price;
    /**
     * 服务费。单位：分
     */
    public String total_fee;
    /**
     * 总价格服务费+价格。单位：分
     */
    public String total_price;
    /**
     * 处理订单时间
     */
    public String order_create_time;
    /**
     * 是不是只会员卡取序列号1为不是0为是。
     */
    public String is_member_only;
    /**
     * 是不是允许使用会员卡1为允许0为不允许
     */
    public String allow_member;
    /**
     * 绑定的卡列表
     */
    public List<MemberCard> bind_cards;
    /**
     * 订单号
     */
    public String order_num;


}
