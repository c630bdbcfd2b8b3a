/*
 * Lets the user enter coupon numbers for an order and keeps them in coupons, with one row view
 * each in couponListLayout. It also shows the amount left to pay with a pay-type picker. Adding a
 * number queries the discount for the current list plus that number and sets pending to true;
 * deleting one queries without it and sets pending to false, so the flag records which kind of
 * query is outstanding. Confirm opens a confirm dialog.
 */
package payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtils;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.widget.PayTypeView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import java.util.ArrayList;
import java.util.List;

import network.Api;
import network.Http;
import res.R;
import util.StringUtils;

public class CouponPaymentFragment extends BaseFragment implements View.OnClickListener {

    private TextView hintText;

    private TextView addHeadText;

    EditText couponInput;

    private TextView addButton;

    private LinearLayout couponListLayout;

    private TextView leftToPayPrice;

    private TextView handleFeeText;

    private FrameLayout leftToPayType;

    private TextView confirmButton;

    /**
     * Its order matches the rows in couponListLayout, and each row's delete tag is its index here.
     */
    List<String> coupons = new ArrayList<String>();

    PayTypeView payTypeView;

    /**
     * The number being checked by the add query; addCoupon appends it to the list and the rows.
     */
    private String pendingCoupon;

    private View dividerView;

    private boolean pending;

    String discountMoney;

    /**
     * Set by CouponDeleteListener from the tapped row's tag and read by removeCoupon and
     * joinCouponsExcept.
     */
    int removeIndex;

    AlipayOrder alipayOrder;

    String handlingFee;

    String totalMoney;

    String orderMoney;

    private ForegroundColorSpan highlightSpan;

    private OrderPaymentActivity activity;

    public CouponPaymentFragment(OrderPaymentActivity activity) {
        this.activity = activity;
    }

    // Recreation restores the page through this one; initViews takes the activity.
    public CouponPaymentFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_coupon;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View view) {
        // Taken again from the host so the no-argument constructor path also has an activity; the
        // host must be an OrderPaymentActivity.
        activity = (OrderPaymentActivity) getActivity();
        hintText = view.findViewById(R.id.order_payment_coupon_hint);
        addHeadText = view.findViewById(R.id.order_payment_coupon_add_head);
        couponInput = view.findViewById(R.id.order_payment_coupon_input);
        addButton = view.findViewById(R.id.order_payment_coupon_add_btn);
        couponListLayout = view.findViewById(R.id.order_payment_coupon_info_layout);
        leftToPayPrice = view.findViewById(R.id.order_payment_coupon_left_to_pay_price);
        handleFeeText = view.findViewById(R.id.order_payment_coupon_handle_fee);
        leftToPayType = view.findViewById(R.id.order_payment_coupon_left_to_pay_type);
        confirmButton = view.findViewById(R.id.order_payment_coupon_confirm);
        dividerView = view.findViewById(R.id.order_payment_coupon_divider);
        payTypeView = new PayTypeView(getActivity());
        leftToPayType.addView(payTypeView);
        confirmButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initNavBar(NavBarLayout navBarLayout) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // hidePayInfo works on the views, so initViews must have run before this.
        totalMoney = currentOrder.total_money;
        hidePayInfo();
    }

    @Override
    protected void initListeners() {
        hintText.setTextColor(ColorUtils.getColor(14));
        addHeadText.setTextColor(ColorUtils.getTextColor());
        couponInput.setTextColor(ColorUtils.getTextColor());
        leftToPayPrice.setTextColor(ColorUtils.getTextColor());

        ColorUtils.styleInput(couponInput);
        ColorUtils.styleSmallButton(addButton);
        ColorUtils.setButtonStyle(confirmButton);
        ColorUtils.setDividerColor(dividerView);
        highlightSpan = new ForegroundColorSpan(ColorUtils.getColor(12));
        handleFeeText.setTextColor(ColorUtils.getColor(14));
    }

    /**
     * Shown in the fee note by showRemainingPay.
     */
    String handleFee = "3";

    String payTypeFlag = "0";

    private View.OnClickListener deleteListener = new CouponDeleteListener(this);

    final void showRemainingPay() {
        leftToPayType.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        String amount = "" + totalMoney;
        // Example: totalMoney "40" puts the amount at index 4, and the span [4, 7) covers "40"
        // plus the unit character after it.
        leftToPayPrice.setText("还需支付" + amount + "元，请选择支付方式：");
        SpannableStringBuilder builder = new SpannableStringBuilder(leftToPayPrice.getText().toString());
        builder.setSpan(highlightSpan, 4, 4 + amount.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        leftToPayPrice.setText(builder);
        handleFeeText.setText("* 含手续费" + handleFee + "元");
        // With no coupons left, the remaining-pay block just drawn is hidden again.
        if (coupons.size() == 0) {
            hidePayInfo();
        }
    }

    /**
     * Exact, case-sensitive match against each listed number.
     */
    private boolean containsCoupon(String coupon) {
        boolean contain = false;
        int size = coupons.size();
        for (int i = 0; i < size; i++) {
            if (coupon.equals(coupons.get(i))) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    final void removeCoupon() {
        // After the row and the list entry at removeIndex are gone, every row is rebuilt so that
        // each tag matches its new index. Example: [A, B, C] with index 1 removed becomes [A, C]
        // with tags 0 and 1; without the rebuild, C would keep tag 2.
        couponListLayout.removeViewAt(removeIndex);
        coupons.remove(removeIndex);
        couponListLayout.removeAllViews();
        for (int i = 0, size = coupons.size(); i < size; i++) {
            addCouponView(i, coupons.get(i));
        }
    }

    final void addCoupon() {
        // The row is added at the current size before the add, so its position equals the new
        // entry's index.
        addCouponView(coupons.size(), pendingCoupon);
        coupons.add(pendingCoupon);
    }

    private void hidePayInfo() {
        leftToPayType.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        leftToPayPrice.setText("");
        handleFeeText.setText("");
    }

    private void addCouponView(int position, String coupon) {
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon_info, null, false);
        TextView contentText = parent.findViewById(R.id.coupon_info_number);
        ImageView deleteImage = parent.findViewById(R.id.coupon_info_del);
        contentText.setTextColor(ColorUtils.getColor(13));
        contentText.setBackgroundResource(R.drawable.coupon_background);
        contentText.setText(getString(R.string.order_payment_coupon) + coupon);
        deleteImage.setOnClickListener(deleteListener);
        // The tag carries the list index that CouponDeleteListener reads back.
        deleteImage.setTag(position);
        deleteImage.setImageDrawable(ColorUtils.getInstance().getDeleteIcon());
        couponListLayout.addView(parent, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_payment_coupon_add_btn) {
            if (StringUtils.isNotEmpty(couponInput.getText().toString())) {
                String text = couponInput.getText().toString();
                if (containsCoupon(text)) {
                    showToast("输入的券号已经存在，请输入其他券号");
                } else {
                    // The number is only held as pending here; it joins coupons later, through
                    // addCoupon.
                    pendingCoupon = text;
                    showDefaultLoading();
                    Api.queryDiscount(currentTitle, "", joinCouponsWith(text), queryCallback);
                    setPending(true);
                }

            } else {
                showToast("请输入券号");
            }
        } else if (id == R.id.order_payment_coupon_confirm) {
            showConfirmDialog();
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Example: [A, B, C] with position 1 gives "A,B," without B, that is "A,C," and then "A,C"
     * after the last comma is cut. At least one coupon besides the excluded one is needed, which
     * CouponDeleteListener ensures by calling this only for two or more.
     */
    String joinCouponsExcept(int position) {
        String coupon = "";
        if (coupons.size() > 0) {
            for (int i = 0; i < coupons.size(); i++) {
                if (position == i) {
                    continue;
                }
                coupon += coupons.get(i) + ",";
            }
            coupon = coupon.substring(0, coupon.length() - 1);
        }
        return coupon;
    }

    /**
     * Example: [A, B] with "C" gives "A,B,C", and [] with "C" gives "C". An empty text joins only
     * the list and cuts the trailing comma.
     */
    String joinCouponsWith(String text) {
        String coupon = "";
        if (StringUtils.isEmpty(text)) {
            for (int i = 0; i < coupons.size(); i++) {
                coupon += coupons.get(i) + ",";
            }
        } else if (coupons.size() > 0) {
            for (int i = 0; i < coupons.size(); i++) {
                coupon += coupons.get(i) + ",";
            }
            coupon += text;
        } else {
            coupon += text;
        }
        if (StringUtils.isEmpty(text)) {
            coupon = coupon.substring(0, coupon.length() - 1);
        }
        return coupon;
    }

    /**
     * Package-visible so CouponDeleteListener can send its removal query to the same callback.
     */
    Http.Callback queryCallback = new CouponQueryCallback(this);

    Http.Callback payCallback = new CouponPayCallback(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "onActivityResult coupon");
        super.onActivityResult(requestCode, resultCode, data);
        // As on the card page, the presenter gets the result, then the static currentFragment is
        // cleared.
        presenter.onActivityResult(requestCode, resultCode, data);
        currentFragment = null;
    }

    @Override
    protected void loadData() {

    }

    private void showConfirmDialog(){
        DialogUtils.showDialog(activity, 0, getString(R.string.warm_tip), activity.confirmMessage, getString(R.string.order_payment_confirm),
                getString(R.string.order_payment_i_want), 0, new CouponPayConfirmListener(this));
    }
}
