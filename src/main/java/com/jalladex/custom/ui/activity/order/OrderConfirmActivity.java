/*
 * Confirms a ticket order before it is created. The order and chosen seats come from the launching
 * intent and are shown in a GoodsView, optional goods can be added, and the user supplies a mobile
 * number. Pressing confirm checks the mobile and shows a time tip handled by ConfirmTipListener.
 * createOrder sends seat ids, seat names, goods, mobile and network type, with replies going to
 * OrderCreateCallback. applyOrderCreate copies the created order's values onto order and opens
 * payment, and goods picked in another screen return through onActivityResult and change the
 * totals.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import network.Api;
import network.Http.Callback;

import res.R;

import views.GoodsView;

import util.Navigator;
import util.JsonUtils;

import util.ToastUtils;
import util.StringUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout orderDetailLayout;
    private TextView checkHint;
    private View bindCardLayout;
    private TextView bindCardText;
    private TextView confirmButton;
    private EditText mobileInput;

    /**
     * Read from the ORDER extra in initData, then changed by onActivityResult and
     * applyOrderCreate.
     */
    Order order;
    /**
     * Read from the SELECT_SEAT extra; every seat builder below reads this list, so it must be set
     * before they run.
     */
    private ArrayList<Seat> selectedSeats;

    GoodsView goodsView;

    /**
     * These labels are what getNetworkType returns, and createOrder sends that value with the
     * request.
     */
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_NULL = "NULL";

    /**
     * applyOrderCreate reads every field from this object, so it must be assigned first.
     */
    OrderCreate orderCreate;

    private Callback requestCallback = new OrderCreateCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_confirm;
    }

    @Override
    protected void initViews() {
        orderDetailLayout = findViewById(R.id.order_confirm_detail_layout);
        goodsView = new GoodsView(this);
        goodsView.setListener(new GoodsChangeListener(this));
        orderDetailLayout.addView(goodsView.view);

        bindCardText = findViewById(R.id.order_confirm_bind_card_text);
        bindCardLayout = findViewById(R.id.order_confirm_bind_card_layout);

        checkHint = findViewById(R.id.order_confirm_check_hint);
        confirmButton = findViewById(R.id.order_confirm_btn);
        mobileInput = findViewById(R.id.order_confirm_mobile_input);

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        checkHint.setTextColor(ColorUtils.getColor(14));

        ColorUtils.applySecondaryStyle(bindCardLayout);

        bindCardText.setTextColor(ColorUtils.getColor(14));

        ColorUtils.applyStyle(confirmButton);
        ColorUtils.applyStyle(mobileInput);

        mobileInput.setTextColor(ColorUtils.getTextColor());
    }

    @Override
    protected void initData() {
        // An ORDER extra is required: without it, order is null and the seat_info assignment below
        // throws.
        order = (Order) getIntent().getSerializableExtra("ORDER");
        selectedSeats = (ArrayList<Seat>) getIntent().getSerializableExtra("SELECT_SEAT");
        // seat_info is filled before setOrder, so the goods view receives the joined seat names.
        order.seat_info = buildSeatNames();
        goodsView.setOrder(order);

        String haveGoods = AppContext.getInstance().appData.cinema.have_goods;
        // The goods section is hidden when the cinema's have_goods is empty or "0"; any other
        // value keeps it shown.
        if (TextUtils.isEmpty(haveGoods) || "0".equals(haveGoods)) {
            goodsView.hide();
        }

        // A stored mobile pre-fills the input; with none, the field stays as laid out.
        String mobile = AppContext.getInstance().userStore.getMobile();
        if(!TextUtils.isEmpty(mobile)) {
            mobileInput.setText(mobile);
        }
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.order_comfirm_title));
        navBar.setHomeBackListener(new BackListener(this));
    }

    @Override
    public void onBroadcastReceived(String broadcastName, int fromId, Bundle data) {
        // Either of these broadcasts closes this screen, and all others go to the base handler.
        if (broadcastName.equals("RETURN_SEAT_ACTIVITY") || broadcastName.equals("PAY_TIME_OUT_ACTIVITY")) {
            this.finish();
        } else {
            super.onBroadcastReceived(broadcastName, fromId, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_confirm_btn) {
            // The mobile is validated without trimming, and the same untrimmed text is sent by
            // createOrder.
            String mobile = mobileInput.getText().toString();
            if (StringUtils.isEmpty(mobile)) {
                ToastUtils.show(this, R.string.mobile_not_empty);
                return;
            }
            if (!StringUtils.isValidMobile(mobile)) {
                ToastUtils.show(this, R.string.mobile_error);
                return;
            }
        }

        // Any click reaches here, but a click on the confirm button does so only after the mobile
        // passes both checks.
        showTimeTip();
    }

    private void showTimeTip() {
        // The dialog's button response goes to ConfirmTipListener.
        DialogUtils.showDialog(this, 0, getString(R.string.warm_tip),
                getString(R.string.order_confirm_tip_time), getString(R.string.common_i_know), 0,
                new ConfirmTipListener(this));
    }

    final void createOrder() {
        String mobile = mobileInput.getText().toString();
        Api.createOrder(order.show_id, buildSeatIds(), buildSeatNames(), buildGoodsParam(), mobile, getNetworkType(this), requestCallback);
        // Seat and goods parameters are rebuilt from the current state on every call, and loading
        // is shown after the request is issued.
        showDefaultLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 with RESULT_OK is handled, and the GOODS extra carries the chosen
        // goods as JSON.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String json = data.getStringExtra("GOODS");
            List<OrderGoods> goodsList = JsonUtils.fromJson(json, new GoodsListType(this).getType());
            goodsView.setGoods(goodsList);

            // With no goods, both totals fall back to the ticket price.
            if (goodsList == null || goodsList.isEmpty()) {
                order.total_money = order.total_ticket_price;
                order.order_money = order.total_money;
            } else {
                order.have_goods = "1";
                order.goods_info = goodsList;

                // total_ticket_price must parse as a float. For example, "60" with goods priced
                // 12.5 and 8 gives 80.5f, stored as "80.5" in total_money and order_money.
                float totalPrice = Float.valueOf(order.total_ticket_price);
                for (OrderGoods goods : order.goods_info) {
                    totalPrice += goods.getPrice();
                }

                order.total_money = "" + totalPrice;
                order.order_money = order.total_money;
            }

            // setOrder is called again so the view shows the recomputed totals.
            goodsView.setOrder(order);
        }
    }

    /**
     * Joins seat names with commas and no spaces: seats A1 and A2 give "A1,A2", and an empty list
     * gives "".
     */
    private String buildSeatNames() {
        String seatNames = "";

        int size = selectedSeats.size();

        for (int i = 0; i < size; i++) {
            Seat seat = selectedSeats.get(i);

            if (i != 0) {
                seatNames += ",";
            }

            seatNames += seat.getSitname();

        }
        return seatNames;
    }

    private String buildSeatIdNames() {
        String seatIdNames = "";

        int size = selectedSeats.size();

        for (int i = 0; i < size; i++) {
            Seat seat = selectedSeats.get(i);

            if (i != 0) {
                seatIdNames += ",";
            }

            seatIdNames += seat.getSitid() + "_" + seat.getSitname();
        }
        return seatIdNames;
    }

    /**
     * Joins seat ids in the same order as buildSeatNames, so ids and names line up by position:
     * ids 101 and 102 give "101,102".
     */
    private String buildSeatIds() {
        String seatIds = "";

        int size = selectedSeats.size();

        for (int i = 0; i < size; i++) {
            Seat seat = selectedSeats.get(i);

            if (i != 0) {
                seatIds += ",";
            }

            seatIds += seat.getSitid();
        }

        return seatIds;
    }

    /**
     * Builds id-num pairs for goods whose count parses above zero: goods 7 with num 2 and goods 9
     * with num 0 give "7-2". A null list, or one with no positive counts, gives "".
     */
    private String buildGoodsParam() {
        String goodsParam = "";

        List<OrderGoods> goodsList = goodsView.getGoods();
        if (goodsList != null) {
            for (int i = 0; i < goodsList.size(); i++) {
                OrderGoods goods = goodsList.get(i);

                if (StringUtils.toInt(goods.num) > 0) {
                    // The comma test uses the built length rather than the index, so skipped goods
                    // leave no stray commas.
                    if (goodsParam.length() != 0) {
                        goodsParam += ",";
                    }

                    goodsParam += (goods.id + "-" + goods.num);
                }
            }
        }

        return goodsParam;
    }

    /**
     * Copies the server's order number, prices, fees and times from orderCreate onto order. It
     * marks the order as member-allowed and not member-only, then opens payment with the updated
     * order.
     */
    final void applyOrderCreate() {
        order.order_num = orderCreate.order_num;
        order.total_money = orderCreate.total_price;
        order.total_fee = orderCreate.total_fee;
        order.order_money = orderCreate.total_price;
        order.order_fee = orderCreate.total_fee;
        order.ticket_price = orderCreate.ticket_price;
        order.allow_member = "1";
        order.is_member_only = "0";
        order.server_time = orderCreate.server_time;
        order.order_create_time = orderCreate.order_create_time;

        // Only the first bound card is kept; a null or empty list leaves order.bind_cards
        // unchanged.
        if (orderCreate.bind_cards != null && orderCreate.bind_cards.size() > 0) {
            order.bind_cards = orderCreate.bind_cards.get(0);
        }

        Navigator.openPayment(this, order);
    }

    /**
     * Classifies the active connection. No network, or one that is unavailable, gives NULL, and
     * Wi-Fi gives WIFI. On mobile, GPRS, CDMA and EDGE give 2G, LTE gives 4G and every other
     * subtype gives 3G. Any other connection type returns an empty string.
     */
    public static String getNetworkType(Context context) {
        String netType = "";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            netType = NETWORK_NULL;
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI)
                netType = NETWORK_WIFI;
            else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = info.getSubtype();
                if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    netType = NETWORK_2G;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = NETWORK_4G;
                } else {
                    netType = NETWORK_3G;
                }
            }
        }
        return netType;
    }

}
