/*
 * Holds the outcome of a ticket purchase: its status, text messages, both serial numbers, the QR
 * code, the show serial number and the card number.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 购票返回结果结构信息
 */
public class OrderResult implements Serializable {
    public String message;
    public String order_status;
    public String msg;
    public String serial_number_1;
    public String serial_number_2;
    public String qrcode;
    public String show_serial_number;
    public String card_num;
}
