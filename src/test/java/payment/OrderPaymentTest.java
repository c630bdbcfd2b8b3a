package payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.ui.activity.card.*;
import com.jalladex.custom.ui.activity.order.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import network.Api;
import network.Response;
import stubs.PaymentProviderActivity;

import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class OrderPaymentTest extends AppTestCase {
    static final int PAY = order_payment_card_confirm;

    static void provider(Activity from) throws Exception {
        var p = opened(from, PaymentProviderActivity.class);
        shadowOf(from).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    static OrderPaymentActivity quoted(String show, String seats, String card) throws Exception {
        var a = launch(OrderPaymentActivity.class, new Intent().putExtra("ORDER", order(show, seats, card)));
        idleUntil(() -> !text(a, order_payment_card_price_hint).isEmpty());
        return a;
    }

    static CouponPaymentFragment coupons(OrderPaymentActivity a) {
        return (CouponPaymentFragment) a.getSupportFragmentManager().getFragments().get(1);
    }

    static void add(OrderPaymentActivity a, String code, int count) throws Exception {
        type(a, order_payment_coupon_input, code);
        click(a, order_payment_coupon_add_btn);
        idleUntil(() -> coupons(a).coupons.size() == count);
    }

    @Test
    public void coveringCardPaysAfterTheDialog() throws Exception {
        var a = quoted("110", "0301", null);
        assertEquals("32", text(a, order_payment_card_price));
        assertEquals("(含手续费2元)", text(a, order_payment_card_price_hint));
        assertEquals("卡内余额200元,支付后余168元", text(a, order_payment_card_left_money));
        click(a, PAY);
        confirm();
        var r = opened(a, OrderResultActivity.class);
        idleUntil(() -> "购票成功".equals(text(r, order_result_status)));
        assertTrue(text(r, order_result_serial).matches("取票号：\\d{8}\n验证码：\\d{6}"));
        assertEquals("出票成功，请凭取票码到影院取票", text(r, order_result_message));
        click(r, order_result_home);
        assertTrue(r.isFinishing() && a.isFinishing());
    }

    @Test
    public void recreatedPageStillPays() throws Exception {
        var a = Robolectric.buildActivity(OrderPaymentActivity.class,
                new Intent().putExtra("ORDER", order("110", "0301", null))).setup().recreate().get();
        idleUntil(() -> !text(a, order_payment_card_price_hint).isEmpty());
        click(a, PAY);
        confirm();
        opened(a, OrderResultActivity.class);
    }

    @Test
    public void shortRechargeableCardGoesToRecharge() throws Exception {
        var a = quoted("110", "0201,0202,0203,0204,0205,0206,0207", null);
        click(a, PAY);
        var r = next(a, RechargeActivity.class);
        type(r, recharge_amount, "50");
        click(r, pay_type_alipay);
        click(r, recharge_confirm);
        provider(r);
        assertEquals("支付未完成", toast());
    }

    @Test
    public void shortCardPaysTheRestOutside() throws Exception {
        var a = quoted("110", "0301", "88000002");
        click(a, PAY);
        confirm();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        click(a, pay_type_alipay);
        click(a, PAY);
        confirm();
        provider(a);
        assertEquals("支付未完成", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cardNotForTheShowAndCardStates() throws Exception {
        var a = quoted("310", "0101", "88000002");
        assertEquals("此卡不能用于该场次", text(a, order_payment_card_cannot_recharge));
        assertEquals(GONE, a.findViewById(PAY).getVisibility());
        var f = (CardPaymentFragment) a.getSupportFragmentManager().getFragments().get(0);
        f.showCanUse = "1";
        f.onlyCardPay = "0";
        f.canRecharge = "1";
        f.discountMoney = "25.5";
        f.refreshView();
        assertEquals("去充值", text(a, PAY));
        var remain = (Spanned) a.<TextView>findViewById(order_payment_card_remain).getText();
        var span = remain.getSpans(0, 9, ForegroundColorSpan.class)[0];
        assertEquals(3, remain.getSpanStart(span));
        assertEquals(8, remain.getSpanEnd(span));
        f.canRecharge = "0";
        f.onlyCardPay = "1";
        f.refreshView();
        assertEquals("确认支付", text(a, PAY));
        assertEquals("卡内余额20元,此卡不支持在线充值", text(a, order_payment_card_left_money));
    }

    @Test
    public void withNoCardABoundCardIsPicked() throws Exception {
        var order = order("110", "0301", null);
        order.bind_cards = null;
        var a = launch(OrderPaymentActivity.class, new Intent().putExtra("ORDER", order));
        assertEquals("去绑定", text(a, PAY));
        click(a, PAY);
        var c = Robolectric.buildActivity(MemberCardActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ListView list = c.get().findViewById(list_view);
        idleUntil(() -> list.getCount() == 2);
        click(c.get(), list_button);
        var b = next(c.get(), BindCardActivity.class);
        type(b, bind_card_number, "88000003");
        type(b, bind_card_password, "123456");
        click(b, bind_card_confirm);
        idleUntil(b::isFinishing);
        c.pause().resume();
        idleUntil(() -> list.getCount() == 3);
        shadowOf(list).performItemClick(2);
        idleUntil(() -> text(a, order_payment_card_left_money).equals("卡内余额100元,支付后余68元"));
        assertTrue(call(Api::getCards).matches("\\[\\{[^}]*88000003.*"));
    }

    @Test
    public void couponsAreCheckedQuotedAndPaid() throws Exception {
        var a = quoted("110", "0301", null);
        add(a, "", 0);
        assertEquals("请输入券号", toast());
        add(a, "YH10", 1);
        assertEquals("还需支付27元，请选择支付方式：", text(a, order_payment_coupon_left_to_pay_price));
        add(a, "YH10", 1);
        assertEquals("输入的券号已经存在，请输入其他券号", toast());
        add(a, "YH5USED", 1);
        idleUntil(() -> "优惠券YH5USED已使用".equals(toast()));
        add(a, "YH20", 2);
        click(a, coupon_info_del);
        idleUntil(() -> coupons(a).coupons.size() == 1);
        assertTrue(text(a, order_payment_coupon_left_to_pay_price).startsWith("还需支付17元"));
        click(a, coupon_info_del);
        assertEquals(GONE, a.findViewById(order_payment_coupon_confirm).getVisibility());
        add(a, "YH10", 1);
        coupons(a).getView().findViewById(pay_type_union_pay).performClick();
        click(a, order_payment_coupon_confirm);
        confirm();
        provider(a);
        assertEquals("支付未完成", toast());
        add(a, "YH100", 2);
        click(a, order_payment_coupon_confirm);
        confirm();
        opened(a, OrderResultActivity.class);
    }

    @Test
    public void couponJoinsAndFailedPurchase() throws Exception {
        var f = coupons(quoted("110", "0301", null));
        assertEquals("A", f.joinCouponsWith("A"));
        f.coupons.add("A");
        f.coupons.add("B");
        f.coupons.add("C");
        assertEquals("A,B,C,D", f.joinCouponsWith("D"));
        assertEquals("A,B,C", f.joinCouponsWith(""));
        assertEquals("A,C", f.joinCouponsExcept(1));
        var reply = new Response();
        reply.data = "{\"order_status\":\"2\"}";
        f.payCallback.onResult("", reply);
        assertEquals("购票失败", toast());
    }
}
