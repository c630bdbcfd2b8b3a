/*
 * Confirm handler for the coupon payment dialog. On confirm it sends the payment request with the
 * fragment's joined coupons, pay type and total, then shows loading. Cancel and neutral do
 * nothing.
 */
package payment;

import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtils;

import network.Api;
import util.StringUtils;

class CouponPayConfirmListener implements DialogUtils.DialogListener {
    final CouponPaymentFragment fragment;

    CouponPayConfirmListener(CouponPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(int id) {
        String type = fragment.payTypeView.getPayType();
        // A positive total needs a pay type, and with none chosen the confirm is ignored. A zero
        // total, or one that does not parse (parseDouble gives 0), goes ahead even when the type
        // is null.
        if (StringUtils.parseDouble(fragment.totalMoney) > 0 && type == null) {
            return;
        }
        Api.payOrder(BaseFragment.currentTitle, "", fragment.joinCouponsWith(""), type,
                fragment.totalMoney, fragment.payCallback);
        fragment.showDefaultLoading();
    }

    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onNeutral(int id) {
    }
}
