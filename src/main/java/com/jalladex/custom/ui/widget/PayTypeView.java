package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.widget.RadioGroup;

import res.R;

/**
 * Picks the outside payment provider: 支付宝 or 银联, none at first.
 */
public class PayTypeView extends RadioGroup {

    public PayTypeView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_pay_type, this);
    }

    /**
     * @return "alipay", "unionPay", or null while nothing is picked
     */
    public String getPayType() {
        int checked = getCheckedRadioButtonId();
        if (checked == R.id.pay_type_alipay) {
            return "alipay";
        } else if (checked == R.id.pay_type_union_pay) {
            return "unionPay";
        }
        return null;
    }
}
