/*
 * A horizontal radio group inflated from layout_pay_type; getPayType maps the checked button to
 * "alipay" or "unionPay".
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.widget.RadioGroup;

import res.R;

public class PayTypeView extends RadioGroup {

    public PayTypeView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_pay_type, this);
    }

    /**
     * Returns null when nothing is checked (the id is then -1) or when the checked button is
     * neither of the two.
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
