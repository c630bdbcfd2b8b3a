/*
 * Serializable payment order: trade number, subject, total fee as text, and its signature.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

public class AlipayOrder implements Serializable {
    public String out_trade_no;
    public String subject;
    public String total_fee;
    public String sign;
}
