/*
 * Starts an external payment screen and handles what it returns. pay launches the provider
 * activity by class name, passing the pay type, payment info and amount. For a card recharge it
 * first records the order number and amount on the card. The hosting activity has to forward its
 * onActivityResult here, or the outcome is never handled.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;

import res.R;

public class OrderPresenter {

    /**
     * Ties the provider's result to this presenter; onActivityResult ignores any other request
     * code.
     */
    private static final int REQUEST_PAY = 100;

    private final Activity activity;
    private final Order order;
    private final String source;
    private final MemberCard card;

    public OrderPresenter(Activity activity, Order order, String source, MemberCard card) {
        this.activity = activity;
        this.order = order;
        this.source = source;
        this.card = card;
    }

    public void pay(String cardNum, String orderNum, String payType, String payInfo, String money) {
        // card is null unless the presenter was built with one. When it is set, the amount is
        // parsed, so a bad amount string is stored as 0.
        if (card != null) {
            card.rechargeOrderId = orderNum;
            card.rechargeMoney = StringUtils.parseDouble(money);
        }
        // Named by class name: the provider stand-in lives outside the app's sources (stubs/provider).
        Intent intent = new Intent().setClassName(activity, "stubs.PaymentProviderActivity")
                .putExtra("PAY_TYPE", payType).putExtra("PAY_INFO", payInfo).putExtra("MONEY", money);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PAY) {
            return;
        }
        // A null result intent, or any PAY_RESULT other than "paid", counts as unfinished and
        // shows the not-finished toast.
        if (data != null && "paid".equals(data.getStringExtra("PAY_RESULT"))) {
            // The "recharge" branch reads card, so a presenter with that source needs a non-null
            // card. On success it shows a toast with the amount and finishes the activity; any
            // other source opens the order result screen.
            if ("recharge".equals(source)) {
                ToastUtils.show(activity, activity.getString(R.string.recharge_success,
                        StringUtils.formatDecimal(card.rechargeMoney)));
                activity.finish();
            } else {
                Navigator.toOrderResult(activity, order);
            }
        } else {
            ToastUtils.show(activity, R.string.pay_not_finished);
        }
    }

    /**
     * Joins the order fields as key=value pairs, for example
     * out_trade_no=A1&subject=Tickets&total_fee=30&sign=xyz. A null field prints as "null".
     */
    public static String toPayInfo(AlipayOrder order) {
        return "out_trade_no=" + order.out_trade_no + "&subject=" + order.subject
                + "&total_fee=" + order.total_fee + "&sign=" + order.sign;
    }
}
