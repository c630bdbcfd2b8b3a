/*
 * Covers the order list tabs, the payment timeout, order result statuses and Order.getTicketPrice.
 * Orders are created on the server through the order helper, and one is paid through Api.payOrder,
 * so the list can be split into a paying tab and a finished tab. Rows are tapped through the
 * fragments' list views to reach detail or payment screens.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.activity.card.BindCardActivity;

import org.junit.Test;

import java.util.ArrayList;

import network.Api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class OrderListActivityTest extends AppTestCase {

    /**
     * getView is null until the fragment has created its view, so call this only after the page is
     * shown.
     */
    static ListView list(Fragment page) {
        return page.getView().findViewById(list_view);
    }

    @Test
    public void listOpensDetailOrPayment() throws Exception {
        appStarted();
        var l = launch(OrderListActivity.class, null);
        // With no orders yet the list shows a non-empty warning; two orders are then made, one
        // paid, and tapping the error image reloads.
        idleUntil(() -> l.findViewById(error_page_warning) != null && !text(l, error_page_warning).isEmpty());
        var paid = order("110", "0301", null);
        call(cb -> Api.payOrder(paid.order_num, "88000001", "", "", "", cb));
        order("150", "0301", null);
        click(l, error_page_image);
        // The two orders split across the tabs: the paid one is finished, the other is still
        // paying.
        idleUntil(() -> list(l.payingFragment).getCount() + list(l.finishedFragment).getCount() == 2);
        // The tabs and the pager move each other: a tab click changes the page, and a page change
        // selects the tab.
        l.tabLayout.getChildAt(1).performClick();
        assertEquals(1, l.pager.getCurrentItem());
        l.pager.setCurrentItem(0);
        assertTrue(l.tabLayout.getChildAt(0).isSelected());
        shadowOf(list(l.finishedFragment)).performItemClick(0);
        var d = next(l, OrderDetailActivity.class);
        assertEquals(paid.start_date + " 10:00", text(d, goods_view_time));
        assertEquals("总价：35元", text(d, goods_view_total));
        click(d, order_confirm_bind_card_text);
        next(d, BindCardActivity.class);
        shadowOf(list(l.payingFragment)).performItemClick(0);
        next(l, OrderPaymentActivity.class);
    }

    @Test
    public void payTimeoutClosesAndReloads() throws Exception {
        order("150", "0301", null);
        var c = launch(OrderConfirmActivity.class,
                new Intent().putExtra("ORDER", new Order()).putExtra("SELECT_SEAT", new ArrayList<Seat>()));
        var l = launch(OrderListActivity.class, null);
        idleUntil(() -> list(l.payingFragment).getCount() == 1);
        l.selectedOrder = l.orders.get(0);
        var rows = list(l.payingFragment).getAdapter();
        shadowOf(list(l.payingFragment)).performItemClick(0);
        var p = next(l, OrderPaymentActivity.class);
        // After idle(900) the payment and confirm screens have finished, selectedOrder is cleared
        // and the paying list has a new adapter from a reload.
        idle(900);
        assertTrue(p.isFinishing() && c.isFinishing());
        assertNull(l.selectedOrder);
        assertNotSame(rows, list(l.payingFragment).getAdapter());
    }

    @Test
    public void resultStatuses() throws Exception {
        var r = launch(OrderResultActivity.class, new Intent().putExtra("ORDER", order("110", "0301", null)));
        // A new order reads as pending; status "2" shows a failure with the server's msg, and
        // status "5" shows that ticketing is in progress.
        idleUntil(() -> "订单待支付".equals(text(r, order_result_status)));
        var result = new OrderResult();
        result.order_status = "2";
        result.msg = "出票失败";
        r.showResult(result);
        assertEquals("购票失败", text(r, order_result_status));
        assertEquals("出票失败", text(r, order_result_message));
        result.order_status = "5";
        r.showResult(result);
        assertEquals("出票处理中", text(r, order_result_status));
    }

    @Test
    public void ticketPrice() {
        // The ticket price is total_money minus total_fee minus price × num for each goods line:
        // 50 - 3 = 47, then 47 - 8.5 × 2 = 30.
        var order = new Order();
        order.total_money = "50";
        order.total_fee = "3";
        order.goods_info = new ArrayList<>();
        assertEquals(47, order.getTicketPrice(), 0.01);
        order.goods_info.add(new OrderGoods());
        order.goods_info.get(0).price = "8.5";
        order.goods_info.get(0).num = "2";
        assertEquals(30, order.getTicketPrice(), 0.01);
    }
}
