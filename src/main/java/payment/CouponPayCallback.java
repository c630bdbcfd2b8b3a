/*
 * Handles the reply to a coupon payment request. On success it reads order_status from the reply
 * data: "1" opens the order result screen for the shared BaseFragment.currentOrder, and "2" shows
 * a purchase-failure toast. Any other value, including a missing status, passes the payment info
 * for the selected pay type to the fragment's presenter. A failed reply shows its message, if it
 * has one.
 */
package payment;

import android.text.TextUtils;

import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.ui.BaseFragment;

import network.Http;
import network.Response;
import res.R;
import util.JsonUtils;
import util.Navigator;
import util.OrderPresenter;
import util.StringUtils;

class CouponPayCallback implements Http.Callback {
    final CouponPaymentFragment fragment;

    CouponPayCallback(CouponPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String tag, Response response) {
        // Loading is dismissed before any branch, so it closes on every reply, whether the request
        // succeeded or failed.
        fragment.dismissLoading();
        if (response.isSuccess()) {
            String status = JsonUtils.getString(response.data, "order_status");
            if ("1".equals(status)) {
                Navigator.toOrderResult(fragment.getActivity(), BaseFragment.currentOrder);
            } else if ("2".equals(status)) {
                fragment.showToast(fragment.getString(R.string.order_ticket_buy_failure));
            } else {
                BaseFragment.currentFragment = fragment;
                String type = fragment.payTypeView.getPayType();
                String alipay = JsonUtils.getString(response.data, "alipay");
                String unionPay = JsonUtils.getString(response.data, "unionPay");
                // The "alipay" branch also skips the text "[]", which getString returns for an
                // empty JSON array. The parsed order is kept on the fragment and turned into a
                // key=value string by toPayInfo. A pay type that matches neither branch, or
                // missing payment data, starts no payment and gives no message.
                if ("alipay".equals(type) && StringUtils.isNotEmpty(alipay) && !alipay.equals("[]")) {
                    fragment.alipayOrder = JsonUtils.fromJson(alipay, AlipayOrder.class);
                    fragment.presenter.pay("", BaseFragment.currentTitle, type,
                            OrderPresenter.toPayInfo(fragment.alipayOrder), fragment.totalMoney);
                } else if ("unionPay".equals(type) && StringUtils.isNotEmpty(unionPay)) {
                    fragment.presenter.pay("", BaseFragment.currentTitle, type, unionPay, fragment.totalMoney);
                }
            }
        } else if (!TextUtils.isEmpty(response.message)) {
            fragment.showToast(response.message);
        }
    }
}
