package payment;

import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtils;

import network.Api;
import util.StringUtils;

/**
 * Pays with the added coupons once the user confirms; the confirm button shows only when some exist.
 */
class CouponPayConfirmListener implements DialogUtils.DialogListener {
    final CouponPaymentFragment fragment;

    CouponPayConfirmListener(CouponPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(int id) {
        String type = fragment.payTypeView.getPayType();
        // A remainder needs a pay type; without one nothing is sent.
        if (StringUtils.parseDouble(fragment.totalMoney) > 0 && type == null) {
            return;
        }
        Api.payOrder(BaseFragment.currentTitle, "", fragment.joinCouponsWith(""), type,
                fragment.totalMoney, fragment.addCallback);
        fragment.showDefaultLoading();
    }

    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onNeutral(int id) {
    }
}
