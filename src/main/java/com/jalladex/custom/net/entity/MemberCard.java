/*
 * Describes one membership card, with its level, number, balance, points and recharge settings;
 * flag fields arrive as strings, and the two helpers turn them into booleans.
 */
package com.jalladex.custom.net.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class MemberCard implements Serializable {
    public String level;
    public String card_num;
    public String balance;
    public String integral;
    /**
     * 是否默认卡
     */
    public String default_card;
    public String valid_time;
    public String show_can_use;
    public String cinema_id;
    public String cinema_name;
    /**
     * 是否可以充值1是可以充值
     */
    public String card_recharge;
    /**
     * 充值金额
     */
    public double rechargeMoney;
    /**
     * 充值order_num
     */
    public String rechargeOrderId;
    /**
     *集团统一影院最低充值金额
     */
    public String lowest_recharge;

    /**
     * Only the exact string "1" counts as default, so null, empty, "0" or " 1" all give false; the
     * TextUtils check comes first so equals is never called on null.
     */
    public boolean isDefault() {
        return !TextUtils.isEmpty(default_card) && default_card.equals("1");
    }

    /**
     * Uses the same rule as isDefault, applied to card_recharge.
     */
    public boolean canRecharge() {
        return !TextUtils.isEmpty(card_recharge) && card_recharge.equals("1");
    }
}
