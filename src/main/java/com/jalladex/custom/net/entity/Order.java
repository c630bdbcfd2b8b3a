/*
 * Holds an order as the server returns it, with amounts kept as strings, a goods list and one
 * bound card; getTicketPrice derives the ticket-only share from those amounts. order_status is a
 * String, so it must be parsed before it can be compared with the int STATUS_ constants.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单结果信息
 */
public class Order implements Serializable {

    /**
     * 成功
     */
    public static final int STATUS_SUCCEED = 1;
    /**
     * 失败
     */
    public static final int STATUS_FAILURE = 2;
    /**
     * 处理中
     */
    public static final int STATUS_PROCESSING = 3;
    /**
     * 已取消
     */
    public static final int STATUS_CANCEL = 4;

    /**
     * 订单状态
     */
    public String order_status;
    public String status_result_msg;
    /**
     * 获取订单信息时的时间
     */
    public String server_time;
    /**
     * 电影名称
     */
    public String movie_name;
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
    public String total_money;
    /**
     * 处理订单时间
     */
    public String order_create_time;
    /**
     * 影院名称
     */
    public String cinema_name;
    /**
     * 播放语言
     */
    public String movie_language;
    /**
     * 播放语言
     */
    public String language;
    /**
     * 开始时间。H:i
     */
    public String start_time;
    /**
     * 播映厅名称
     */
    public String hall_name;
    /**
     * PID
     */
    public String serial_number_1;
    /**
     * 验证ID
     */
    public String serial_number_2;
    public String qrcode;
    /**
     * 电影图片地址
     */
    public String movie_img_url;
    /**
     * 放映订单号
     */
    public String show_serial_number;
    /**
     * 是不是只会员卡取序列号1为不是0为是。
     */
    public String is_member_only;
    /**
     * 是不是允许使用会员卡1为允许0为不允许
     */
    public String allow_member;
    /**
     * 座位信息
     */
    public String seat_info;
    /**
     * 售货列表
     */
    public List<OrderGoods> goods_info;
    /**
     * 播出日期
     */
    public String start_date;
    /**
     * 媒体类型（34D 2D）
     */
    public String media;
    /**
     * 电影支持信息（文字版、IMAX厅）
     */
    public String movie_format;
    /**
     * 绑定的卡列表
     */
    public MemberCard bind_cards;
    /**
     * 订单号
     */
    public String order_num;
    /**
     * 场次号
     */
    public String show_id;
    public String id;
    /**
     * 排片时相关电影ID
     */
    public String movie_id;
    public String order_money;
    public String order_fee;
    public String total_ticket_price;
    /**
     * 1:有售货，0:没有售货
     */
    public String have_goods;
    public String comment_status;
    public String card_num;


    /**
     * 获取卖品总价后的票价
     * @return 可获取的总价
     */
    public float getTicketPrice(){
        // Starts from the total minus the service fee; Float.valueOf throws NullPointerException
        // on null and NumberFormatException on non-numeric text, so both fields must hold numbers.
        float price = Float.valueOf(total_money) - Float.valueOf(total_fee);
        // Subtracts getPrice of every goods line, and a null or empty list leaves the total minus
        // the fee. Example: total_money "5000", total_fee "300" and goods priced 1200 and 500 give
        // 5000 - 300 - 1200 - 500 = 3000.
        if (goods_info!=null && !goods_info.isEmpty()){
            for(OrderGoods goods : goods_info){
                price = price - goods.getPrice();
            }
        }

        // A float keeps about seven significant digits, so very large totals can lose exact units.
        return price;
    }
}
