/*
 * Shows the member-card payment page of an order and switches it between its states. Once the view
 * is ready and visible, loadData asks the server for the card's discount through queryCardInfo.
 * CardQueryCallback writes the reply into the package-visible fields and calls refreshView, which
 * picks the unbound, not-supported, partial-pay or full-pay state. With a bound and usable card,
 * the confirm button then opens recharge or a confirm dialog; without a card it opens card
 * binding. A MEMBER_CARD_DEFAULT broadcast swaps the card and queries again, and
 * OrderStatusCallback handles the payment reply.
 */
package payment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtils;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.widget.PayTypeView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import network.Api;
import network.Http;
import res.R;
import util.Navigator;
import util.StringUtils;

public class CardPaymentFragment extends BaseFragment implements View.OnClickListener {

    private TextView remainText;

    private View priceLayout;

    private View notBindLayout;

    private View hasBindLayout;

    private View cannotRechargeLayout;

    private View payOnlineLayout;

    private TextView notBindHint;

    private TextView cannotRechargeText;

    private View dividerView;

    private TextView priceHead;

    private TextView priceText;

    private TextView priceUnit;

    private TextView priceHint;

    private TextView infoHead;

    private TextView infoNumber;

    private TextView infoButton;

    private TextView leftMoney;

    private TextView rechargeButton;

    private View scoreLayout;

    private TextView scoreHead;

    private FrameLayout leftToPayType;

    private TextView leftToPayPrice;

    private ForegroundColorSpan highlightSpan;

    PayTypeView payTypeView;

    private TextView confirmButton;

    /**
     * Defaults to "0", so until a query answers, a bound card shows the not-supported state and
     * the confirm button does nothing for it; "1" lets onClick go on to recharge or the dialog.
     */
    String showCanUse = "0";

    /**
     * Set at the end of initViews. loadData queries only when this and isVisibleToUser are both
     * true, so no reply arrives before the views are bound.
     */
    private boolean viewReady;

    /**
     * Amount to pay after discount, as server text; it is parsed with StringUtils.parseDouble for
     * the balance checks and sent as the payment amount.
     */
    String discountMoney;

    String discountDetail;

    private OrderPaymentActivity activity;

    AlipayOrder alipayOrder;

    String totalFee;

    String cardBalance;

    String rechargeMoney;

    /**
     * "1" means the card can be recharged online; it decides between the recharge path and the
     * confirm dialog, and which balance text is shown.
     */
    String canRecharge;

    /**
     * Written by OrderStatusCallback from the payment reply.
     */
    String orderStatus;

    public CardPaymentFragment(OrderPaymentActivity activity) {
        this.activity = activity;
    }

    // Recreation restores the page through this one; initViews takes the activity.
    public CardPaymentFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_card;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View view) {
        // Taken again from the host here, so the no-argument constructor path also has an
        // activity; the cast needs the host to be an OrderPaymentActivity.
        activity = (OrderPaymentActivity) getActivity();
        notBindLayout = view.findViewById(R.id.order_payment_card_not_bind_layout);
        hasBindLayout = view.findViewById(R.id.order_payment_card_has_bind_layout);
        cannotRechargeLayout = view.findViewById(R.id.order_payment_card_cannot_recharge_layout);
        payOnlineLayout = view.findViewById(R.id.order_payment_card_pay_online_layout);
        notBindHint = view.findViewById(R.id.order_payment_card_not_bind_hint);
        cannotRechargeText = view.findViewById(R.id.order_payment_card_cannot_recharge);
        dividerView = view.findViewById(R.id.order_payment_card_divider);
        priceHead = view.findViewById(R.id.order_payment_card_price_head);
        priceText = view.findViewById(R.id.order_payment_card_price);
        priceUnit = view.findViewById(R.id.order_payment_card_price_unit);
        priceHint = view.findViewById(R.id.order_payment_card_price_hint);
        infoHead = view.findViewById(R.id.order_payment_card_info_head);
        infoNumber = view.findViewById(R.id.order_payment_card_info_number);
        infoButton = view.findViewById(R.id.order_payment_card_info_btn);
        leftMoney = view.findViewById(R.id.order_payment_card_left_money);
        rechargeButton = view.findViewById(R.id.order_payment_card_recharge_btn);
        scoreLayout = view.findViewById(R.id.order_payment_card_score_layout);
        priceLayout = view.findViewById(R.id.layout_card_price);
        scoreHead = view.findViewById(R.id.order_payment_card_score_head);
        remainText = view.findViewById(R.id.order_payment_card_remain);
        leftToPayPrice = view.findViewById(R.id.order_payment_card_left_to_pay_price);
        leftToPayType = view.findViewById(R.id.order_payment_card_left_to_pay_type);
        confirmButton = view.findViewById(R.id.order_payment_card_confirm);
        // The pay-type picker is built in code and stays hidden until showPartialPayState shows
        // it.
        payTypeView = new PayTypeView(getActivity());
        leftToPayType.addView(payTypeView);
        leftToPayType.setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        // Set before loadData so that the first query can run when the page is already visible.
        viewReady = true;
        loadData();
    }

    @Override
    protected void initNavBar(NavBarLayout navBarLayout) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        int titleColor = ColorUtils.getTextColor();
        int hintColor = ColorUtils.getColor(14);
        int contentColor = ColorUtils.getColor(12);

        notBindHint.setTextColor(hintColor);
        cannotRechargeText.setTextColor(hintColor);

        priceHead.setTextColor(titleColor);
        priceText.setTextColor(contentColor);
        priceUnit.setTextColor(contentColor);
        priceHint.setTextColor(hintColor);

        infoHead.setTextColor(titleColor);
        infoNumber.setTextColor(titleColor);
        scoreHead.setTextColor(titleColor);
        leftToPayPrice.setTextColor(titleColor);
        remainText.setTextColor(titleColor);
        leftMoney.setTextColor(titleColor);
        ColorUtils.styleSmallButton(infoButton);
        ColorUtils.styleSmallButton(rechargeButton);
        ColorUtils.setButtonStyle(confirmButton);
        ColorUtils.setDividerColor(dividerView);
        // Used by showPartialPayState to color the amount in the remaining-pay text.
        highlightSpan = new ForegroundColorSpan(ColorUtils.getColor(12));
    }
    @Override
    public void onResume() {
        Log.e("", "onResume");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_payment_card_confirm) {
            // Without a bound card the button opens card selection for the current show instead of
            // paying.
            if (currentMemberCard == null) {
                Navigator.toMemberCard(getActivity(), true, currentOrder.show_id);
            } else if (showCanUse != null && showCanUse.equals("1")) {
                // Balance too low and the card can be recharged online: go to recharge first
                if (StringUtils.isNotEmpty(canRecharge) && canRecharge.equals("1")
                        && StringUtils.parseDouble(currentMemberCard.balance) - StringUtils.parseDouble(discountMoney) < 0.0) {
                    Navigator.toRecharge(getActivity(), currentMemberCard);
                } else {
                    showConfirmDialog();
                }
            }
        } else if (id == R.id.order_payment_card_info_btn) {
            Navigator.toMemberCard(getActivity(), true, currentOrder.show_id);
        } else if (id == R.id.order_payment_card_recharge_btn) {
            Navigator.toRecharge(getActivity(), currentMemberCard);
        }
    }

    @Override
    protected void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
    }

    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle data) {
        if ("MEMBER_CARD_DEFAULT".equals(action)) {
            // The new card comes from the "CARD" extra. refreshView redraws at once with the old
            // query values, then queryCardInfo fetches values for the new card.
            currentMemberCard = (MemberCard) data.getSerializable("CARD");
            refreshView();
            queryCardInfo();
        } else {
            super.onBroadcastReceived(action, fromId, data);
        }
    }

    /**
     * Only the buttons and texts are set here; refreshView toggles the bound and unbound layouts.
     */
    private void showUnbindState() {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("去绑定");
        remainText.setVisibility(View.GONE);
        cannotRechargeText.setVisibility(View.GONE);
        leftToPayType.setVisibility(View.GONE);
    }

    /**
     * Package-visible so CardQueryCallback can call it after a failed query. It reads
     * currentMemberCard.card_num, so a bound card is needed.
     */
    final void showNotSupported() {
        infoNumber.setText(currentMemberCard.card_num);
        priceLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        remainText.setVisibility(View.GONE);
        cannotRechargeText.setVisibility(View.VISIBLE);
        cannotRechargeText.setText(getString(R.string.order_payment_card_not_support));
        leftToPayType.setVisibility(View.GONE);
    }

    /**
     * Full card pay: no pay-type picker and no remaining-pay text; refreshConfirmButton then sets
     * the button by balance.
     */
    private void showCardPayReady() {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.order_payment_confirm));
        priceLayout.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);
        remainText.setVisibility(View.GONE);
        leftToPayType.setVisibility(View.GONE);
        refreshConfirmButton();
    }

    private void showPartialPayState() {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.order_payment_confirm));
        priceLayout.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.VISIBLE);
        remainText.setVisibility(View.VISIBLE);
        // Example: discountMoney "25.5" gives the text with the amount starting at index 3, and
        // the span [3, 8) covers "25.5" plus the unit character after it.
        String amount = "" + discountMoney;
        remainText.setText("需支付" + amount + "元,请选择支付方式：");
        SpannableStringBuilder builder = new SpannableStringBuilder(remainText.getText().toString());
        builder.setSpan(highlightSpan, 3, 3 + amount.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remainText.setText(builder);
        leftToPayType.setVisibility(View.VISIBLE);
        refreshConfirmButton();
    }

    /**
     * Example with canRecharge "1": balance 20 and money 25.5 give -5.5, so the button asks to
     * recharge, the not-enough hint shows and the recharge button hides. A result of exactly 0
     * counts as enough.
     */
    private void refreshConfirmButton() {
        if (StringUtils.isNotEmpty(canRecharge) && canRecharge.equals("1")) {
            double balance = StringUtils.parseDouble(currentMemberCard.balance);
            double money = StringUtils.parseDouble(discountMoney);
            if (balance - money >= 0) {
                confirmButton.setText(getString(R.string.order_payment_confirm));
                cannotRechargeText.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setText(getString(R.string.order_payment_goto_recharge));
                cannotRechargeText.setVisibility(View.VISIBLE);
                cannotRechargeText.setText(getString(R.string.order_payment_card_balance_not_enough));
                rechargeButton.setVisibility(View.GONE);
            }
        } else {
            rechargeButton.setVisibility(View.GONE);
            confirmButton.setText(getString(R.string.order_payment_confirm));
            cannotRechargeText.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible so CardPayConfirmListener can pass it to Api.payOrder.
     */
    Http.Callback orderCallback = new OrderStatusCallback(this);

    private void queryCardInfo() {
        // With a card, loading is shown and CardQueryCallback dismisses it. Without one there is
        // nothing to query, so the unbound state is drawn directly.
        if (currentMemberCard != null) {
            showDefaultLoading();
            Api.queryDiscount(currentTitle, currentMemberCard.card_num, "", queryCallback);
        } else {
            refreshView();
        }
    }

    private Http.Callback queryCallback = new CardQueryCallback(this);

    /**
     * showCanUse "0" takes precedence over onlyCardPay: "0" means partial card pay and "1" means
     * full card pay. Any other value leaves the views as they were.
     */
    final void refreshView() {
        if (currentMemberCard == null) {
            notBindLayout.setVisibility(View.VISIBLE);
            hasBindLayout.setVisibility(View.GONE);
            showUnbindState();
        } else {
            if (showCanUse.equals("0")) {
                notBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.VISIBLE);
                showNotSupported();
                updateCardInfo();
            } else if (onlyCardPay.equals("0")) {
                notBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.VISIBLE);
                showPartialPayState();
                updateCardInfo();
            } else if (onlyCardPay.equals("1")) {
                notBindLayout.setVisibility(View.GONE);
                hasBindLayout.setVisibility(View.VISIBLE);
                showCardPayReady();
                updateCardInfo();
            }
        }
    }

    private void updateCardInfo() {
        priceText.setText(discountMoney);
        infoNumber.setText(currentMemberCard.card_num);
        double money = StringUtils.parseDouble(discountMoney);
        double balance = StringUtils.parseDouble(currentMemberCard.balance);
        // In partial pay the card is not charged for the whole order, so the balance line is
        // hidden.
        if (StringUtils.isNotEmpty(onlyCardPay) && onlyCardPay.equals("0")) {
            leftMoney.setVisibility(View.GONE);
        } else {
            leftMoney.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(canRecharge) && canRecharge.equals("1")) {
                // With online recharge the remaining balance is shown even when it is below zero.
                // Without recharge, a negative result switches to the no-online-recharge text.
                // Example: balance "30" and discount "25.5" leave 4.5, which formatDecimal
                // formats.
                double left = balance - money;
                leftMoney.setText("卡内余额" + currentMemberCard.balance + "元,支付后余" + StringUtils.formatDecimal(left) + "元");
            } else {
                double left = balance - money;
                if (left < 0) {
                    leftMoney.setText("卡内余额" + currentMemberCard.balance + "元,此卡不支持在线充值");
                } else {
                    leftMoney.setText("卡内余额" + currentMemberCard.balance + "元,支付后余" + StringUtils.formatDecimal(left) + "元");
                }
            }
        }
        priceUnit.setText("元");
        // The fee hint is built from totalFee, which the query reply sets.
        priceHint.setText("(含手续费" + StringUtils.formatMoney(totalFee) + "元)");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets the result first. Then the static currentFragment, set by
        // OrderStatusCallback before a third-party payment, is cleared.
        presenter.onActivityResult(requestCode, resultCode, data);
        currentFragment = null;
    }

    @Override
    protected void loadData() {
        if (viewReady && isVisibleToUser) {
            queryCardInfo();
        }
    }

    /**
     * The dialog's confirm goes to CardPayConfirmListener, which sends the payment.
     */
    private void showConfirmDialog(){
        DialogUtils.showDialog(activity, 0, getString(R.string.warm_tip), activity.confirmMessage, getString(R.string.order_payment_confirm),
                getString(R.string.order_payment_i_want), 0, new CardPayConfirmListener(this));
    }
}
