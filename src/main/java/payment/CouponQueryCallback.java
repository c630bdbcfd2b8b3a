/*
 * Handles the reply to a coupon check. On success it either adds the pending coupon or removes
 * one, then takes the new total and handling fee from the reply data and shows the remaining
 * amount. A failure only shows the server's message.
 */
package payment;

import android.text.TextUtils;

import com.jalladex.custom.ui.BaseFragment;

import network.Http;
import network.Response;
import util.JsonUtils;

class CouponQueryCallback implements Http.Callback {
    final CouponPaymentFragment fragment;

    CouponQueryCallback(CouponPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String tag, Response response) {
        fragment.dismissLoading();
        if (response.isSuccess()) {
            // isPending decides whether this reply answers adding a typed coupon, which then
            // clears the input, or removing one.
            if (fragment.isPending()) {
                fragment.addCoupon();
                fragment.couponInput.setText("");
            } else {
                fragment.removeCoupon();
            }
            fragment.totalMoney = JsonUtils.getString(response.data, "discount_money");
            fragment.handleFee = JsonUtils.getString(response.data, "handle_fee");
            // The discounted total is also written into the shared BaseFragment.currentOrder, so
            // later readers of that order see the new amount.
            BaseFragment.currentOrder.order_money = fragment.totalMoney;
            fragment.showRemainingPay();
        } else if (!TextUtils.isEmpty(response.message)) {
            fragment.showToast(response.message);
        }
    }
}
