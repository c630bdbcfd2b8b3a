/*
 * Lets the user pick up to MAX_SEATS free seats for one show and passes them on for confirmation.
 * initData reads the show from the intent, and onRetry requests its seat map. SeatMapCallback
 * stores the reply in map and calls showSeats, which rebuilds the grid and clears the selection.
 * Taps on seat cells toggle entries in selectedSeats, and the confirm button turns them into an
 * Order for OrderConfirmActivity. A RETURN_SEAT_ACTIVITY broadcast repeats the request, so the map
 * is fetched afresh.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.SeatMapData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.DateAdapter;
import network.Api;
import network.Http;
import res.R;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtils;

public class SeatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onClick refuses a fifth pick with a toast; unpicking a seat is never blocked by this cap.
     */
    private static final int MAX_SEATS = 4;

    private TextView infoText;
    private TextView lianChangText;
    private LinearLayout mapLayout;
    private TextView selectedText;
    private TextView confirmButton;

    private ShowInfo show;
    /**
     * Package-private so SeatMapCallback can store the parsed reply. showSeats and confirm read
     * it, so both assume a reply has arrived.
     */
    SeatMapData map;
    /**
     * Holds the very Seat objects set as view tags, so remove in onClick finds them as the same
     * instance.
     */
    private final ArrayList<Seat> selectedSeats = new ArrayList<Seat>();

    /**
     * One callback instance serves the first load and every retry.
     */
    private Http.Callback seatCallback = new SeatMapCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seat;
    }

    @Override
    protected void initViews() {
        infoText = findViewById(R.id.seat_info);
        lianChangText = findViewById(R.id.seat_lianchang_msg);
        mapLayout = findViewById(R.id.seat_map_layout);
        selectedText = findViewById(R.id.seat_selected);
        confirmButton = findViewById(R.id.seat_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        infoText.setTextColor(ColorUtils.getTextColor());
        lianChangText.setTextColor(ColorUtils.getWarningColor());
        ColorUtils.setButtonStyle(confirmButton);
    }

    @Override
    protected void initData() {
        // initListeners and onRetry both dereference show, so they rely on this having run first.
        show = (ShowInfo) getIntent().getSerializableExtra("SHOW");
        onRetry(null);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(show.movie_name);
    }

    /**
     * This is also the first load; the action argument is not read.
     */
    @Override
    public void onRetry(String action) {
        showDefaultLoading();
        Api.getSeats(show.show_id, seatCallback);
    }

    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle data) {
        // This action reloads the map, which also drops the current picks; any other action falls
        // through to the base handling.
        if (action.equals("RETURN_SEAT_ACTIVITY")) {
            onRetry(null);
        } else {
            super.onBroadcastReceived(action, fromId, data);
        }
    }

    /**
     * Draws the map: a cell "" is an aisle, else "sitid,sitname,state" (state 0 free, else sold).
     */
    final void showSeats() {
        // The old seat views are discarded below, so picks from the previous map would point at
        // views that no longer exist.
        selectedSeats.clear();
        infoText.setText(map.cinema_name + "  " + map.hall_name + "  "
                + DateAdapter.formatDate(this, map.play_date) + " " + map.start_time);
        String msg = map.getLianChangMsg(this);
        lianChangText.setText(msg);
        // Shown only when is_lianchang is "1" and the message has text; otherwise GONE, so it
        // takes no space.
        lianChangText.setVisibility("1".equals(map.is_lianchang) && msg.length() > 0 ? View.VISIBLE : View.GONE);

        mapLayout.removeAllViews();
        // Cells are 28dp squares with a 2dp margin on every side, so each seat takes 32dp of row
        // width and height.
        int size = ScreenUtils.dp2px(this, 28);
        int margin = ScreenUtils.dp2px(this, 2);
        if (map.seat_data != null) {
            for (List<String> row : map.seat_data) {
                LinearLayout rowLayout = new LinearLayout(this);
                for (String cell : row) {
                    TextView seatView = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(margin, margin, margin, margin);
                    // The view is added before the cell is parsed, so aisles and unparseable cells
                    // still fill a slot and keep the columns lined up.
                    rowLayout.addView(seatView, params);
                    // A null cell counts as blank. "" splits to one part, and split drops trailing
                    // empty parts, so "101,A1," gives two parts and also stays blank. "101,A1,0"
                    // becomes a free seat named A1.
                    String[] parts = cell == null ? new String[0] : cell.split(",");
                    if (parts.length < 3) {
                        continue;
                    }
                    Seat seat = new Seat();
                    seat.sitid = parts[0];
                    seat.sitname = parts[1];
                    seat.state = parts[2];
                    seatView.setTag(seat);
                    // The seat name becomes the content description, so a screen reader can
                    // announce the seat.
                    seatView.setContentDescription(seat.sitname);
                    if ("0".equals(seat.state)) {
                        seatView.setBackgroundResource(R.color.seat_color_free);
                        seatView.setOnClickListener(this);
                    } else {
                        seatView.setBackgroundResource(R.color.seat_color_sold);
                        // Sold seats get no click listener and are disabled, so every seat click
                        // that reaches onClick is on a free seat.
                        seatView.setEnabled(false);
                    }
                }
                mapLayout.addView(rowLayout);
            }
        }
        // After the clear above, this shows the seat_none text.
        showSelected();
    }

    /**
     * Joins the picked names with spaces in pick order and trims the last space; an empty
     * selection shows the seat_none string instead.
     */
    private void showSelected() {
        StringBuilder names = new StringBuilder();
        for (Seat seat : selectedSeats) {
            names.append(seat.sitname).append(' ');
        }
        selectedText.setText(selectedSeats.isEmpty() ? getString(R.string.seat_none) : names.toString().trim());
    }

    @Override
    public void onClick(View v) {
        // The confirm button shares this listener; every other click comes from a seat view whose
        // tag is a Seat.
        if (v.getId() == R.id.seat_confirm_btn) {
            confirm();
            return;
        }
        Seat seat = (Seat) v.getTag();
        // A picked seat toggles off whatever the count; the cap only blocks adding. With four
        // picked, tapping a fifth shows a toast and leaves both the four picks and the label
        // unchanged.
        if (selectedSeats.remove(seat)) {
            v.setBackgroundResource(R.color.seat_color_free);
        } else if (selectedSeats.size() >= MAX_SEATS) {
            ToastUtils.show(this, R.string.seat_max);
            return;
        } else {
            selectedSeats.add(seat);
            v.setBackgroundResource(R.color.seat_color_picked);
        }
        showSelected();
    }

    private void confirm() {
        // Nothing is built or started until at least one seat is picked.
        if (selectedSeats.isEmpty()) {
            ToastUtils.show(this, R.string.seat_not_selected);
            return;
        }
        Order order = new Order();
        // Ids come from the show passed in; names, times and price come from the seat-map reply.
        order.show_id = show.show_id;
        order.movie_id = show.movie_id;
        order.movie_name = map.movie_name;
        order.movie_img_url = map.movie_img_url;
        order.cinema_name = map.cinema_name;
        order.hall_name = map.hall_name;
        order.start_date = map.play_date;
        order.start_time = map.start_time;
        order.language = map.language;
        order.media = map.media;
        order.ticket_price = map.price;
        // Float text, as OrderConfirmActivity reads it back with Float.valueOf.
        order.total_ticket_price = String.valueOf((float) StringUtils.parseDouble(map.price) * selectedSeats.size());
        // All three money fields start at the ticket total; nothing else is added here.
        order.total_money = order.total_ticket_price;
        order.order_money = order.total_ticket_price;
        // The confirm screen receives the order and its own list of the picked seats as extras.
        startActivity(new Intent(this, OrderConfirmActivity.class).putExtra("ORDER", order)
                .putExtra("SELECT_SEAT", new ArrayList<Seat>(selectedSeats)));
    }
}
