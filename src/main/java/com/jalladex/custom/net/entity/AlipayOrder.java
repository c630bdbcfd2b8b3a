package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 支付宝支付信息
 */
public class AlipayOrder implements Serializable {
    public String out_trade_no;
    public String subject;
    public String total_fee;
    public String sign;
}
