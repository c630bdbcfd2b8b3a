/*
 * Handles a tap on a coupon row's delete icon, reading the row index from the view's tag.
 */
package payment;

import android.view.View;

import com.jalladex.custom.ui.BaseFragment;

import network.Api;

class CouponDeleteListener implements View.OnClickListener {
    final CouponPaymentFragment couponFragment;

    CouponDeleteListener(CouponPaymentFragment couponFragment) {
        this.couponFragment = couponFragment;
    }

    @Override
    public void onClick(View v) {
        couponFragment.removeIndex = (Integer) v.getTag();
        // The last coupon is removed locally without a query. Otherwise the list stays as it is
        // while the discount is queried without that coupon, and setPending(false) marks the query
        // as a removal.
        if (couponFragment.coupons.size() == 1) {
            couponFragment.removeCoupon();
            couponFragment.showRemainingPay();
        } else {
            couponFragment.showDefaultLoading();
            Api.queryDiscount(BaseFragment.currentTitle, "", couponFragment.joinCouponsExcept(couponFragment.removeIndex), couponFragment.queryCallback);
            couponFragment.setPending(false);
        }
    }
}
