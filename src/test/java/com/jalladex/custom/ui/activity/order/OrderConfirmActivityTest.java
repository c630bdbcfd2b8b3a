/*
 * Walks from the seat map to order confirmation. seats() opens SeatActivity for a show id and
 * waits for its map; confirmation() picks 5排3座 and 5排4座 and confirms; addGoods() adds goods
 * through GoodsActivity and passes its result back by hand. Seats are found by their content
 * description. Tests check the summary, totals with and without goods, mobile validation, order
 * creation with payment, and that going back clears the picked seats.
 */
package com.jalladex.custom.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.net.entity.UserData;

import org.junit.Test;

import java.util.ArrayList;

import res.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class OrderConfirmActivityTest extends AppTestCase {

    /**
     * Matches content descriptions only, and get(0) throws IndexOutOfBoundsException when no seat
     * carries that label.
     */
    private static View seat(Activity a, String name) {
        var v = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(v, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return v.get(0);
    }

    private static SeatActivity seats(String showId) throws Exception {
        appStarted();
        var show = new ShowInfo();
        show.show_id = showId;
        var s = launch(SeatActivity.class, new Intent().putExtra("SHOW", show));
        idleUntil(() -> s.map != null);
        return s;
    }

    private static OrderConfirmActivity confirmation(SeatActivity s) {
        // Two seats at 35 each give the 70 total asserted for show 110.
        seat(s, "5排3座").performClick();
        seat(s, "5排4座").performClick();
        click(s, seat_confirm_btn);
        return next(s, OrderConfirmActivity.class);
    }

    private static void addGoods(OrderConfirmActivity c) throws Exception {
        click(c, goods_view_add_btn);
        // Peeks first to keep the request intent for receiveResult, since the get call consumes
        // the entry; the request code must be 3.
        var request = shadowOf(c).peekNextStartedActivityForResult().intent;
        assertEquals(3, shadowOf(c).getNextStartedActivityForResult().requestCode);
        var g = next(c, GoodsActivity.class);
        idleUntil(() -> !g.goodsList.isEmpty());
        ViewGroup rows = g.findViewById(goods_list_layout);
        // Adds goods row 0 twice and row 1 once.
        for (int i : new int[]{0, 0, 1}) {
            rows.getChildAt(i).findViewById(goods_item_plus).performClick();
        }
        click(g, goods_complete_btn);
        shadowOf(c).receiveResult(request, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    }

    @Test
    public void pickedSeatsGoToTheSummary() throws Exception {
        var s = seats("110");
        assertFalse(seat(s, "1排1座").isEnabled());
        var c = confirmation(s);
        assertEquals("星河远航", text(c, goods_view_movie));
        assertEquals("星光影城(国贸店)", text(c, goods_view_cinema));
        assertTrue(text(c, goods_view_time).endsWith(" 10:00"));
        assertEquals("1号厅", text(c, goods_view_hall));
        assertEquals("5排3座,5排4座", text(c, goods_view_seats));
        assertEquals("总价：70元", text(c, goods_view_total));
    }

    @Test
    public void lianchangShowTellsItsMovies() throws Exception {
        // Show 161 is a lianchang show whose message names a 19:00 start and two movies; show 110
        // hides the message.
        assertTrue(text(seats("161"), seat_lianchang_msg).matches("您选择的场次为.*19:00-.*的连场场次，包含2部影片，《.*》、《.*》，请认真核对，合理安排时间。"));
        assertFalse(seats("110").findViewById(seat_lianchang_msg).isShown());
    }

    @Test
    public void goodsAddToTotalOrAreHidden() throws Exception {
        var c = confirmation(seats("110"));
        addGoods(c);
        // 128.5 is the 70 for seats plus 58.5 for the three goods added.
        assertEquals("总价：128.5元", text(c, goods_view_total));
        // With have_goods set to "0", the next confirmation screen hides the goods section.
        AppContext.getInstance().appData.cinema.have_goods = "0";
        var goods = confirmation(seats("110")).findViewById(goods_view_goods_layout);
        assertEquals(View.GONE, goods.getVisibility());
    }

    @Test
    public void mobilePrefilledAndBadOnesRefused() throws Exception {
        var user = new UserData();
        user.mobile = "13900000000";
        AppContext.getInstance().userStore.saveUser(user);
        var c = confirmation(seats("110"));
        assertEquals("13900000000", text(c, order_confirm_mobile_input));
        type(c, order_confirm_mobile_input, "");
        click(c, order_confirm_btn);
        assertEquals("手机号不能为空", toast());
        // A ten-digit number starting with 2 is refused as a bad format, after the empty case is
        // refused first.
        type(c, order_confirm_mobile_input, "2380000000");
        click(c, order_confirm_btn);
        assertEquals("手机号格式不正确", toast());
    }

    @Test
    public void confirmCreatesOrderAndOpensPayment() throws Exception {
        logIn();
        var c = confirmation(seats("110"));
        addGoods(c);
        type(c, order_confirm_mobile_input, "13800000000");
        click(c, order_confirm_btn);
        assertEquals("请确认场次时间，开场前请提前到达影院取票", shadowOf(dialog()).getMessage());
        confirm();
        var order = (Order) opened(c, OrderPaymentActivity.class).getIntent().getSerializableExtra("ORDER");
        // The created order has an 18-digit number and a total of 132.5, 4 more than the 128.5
        // summary, and the bound card comes from the logged-in user.
        assertTrue(order.order_num.matches("\\d{18}"));
        assertEquals("132.5", order.total_money);
        assertEquals("88000001", order.bind_cards.card_num);
        // A fresh seat map for the same show has 5排4座 disabled, so the created order keeps the
        // seat taken.
        assertFalse(seat(seats("110"), "5排4座").isEnabled());
    }

    @Test
    public void backReturnsToTheSeats() throws Exception {
        var s = seats("110");
        var c = confirmation(s);
        // The seat screen lists the picked seats separated by spaces; back from the summary resets
        // it to the seat_none text.
        assertEquals("5排3座 5排4座", text(s, seat_selected));
        click(c, nav_bar_back);
        idleUntil(() -> c.isFinishing() && text(s, seat_selected).equals(s.getString(R.string.seat_none)));
    }
}
