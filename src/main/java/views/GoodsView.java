/*
 * Builds and fills the order summary card: movie, cinema, time, hall, seats, total, and a list of
 * goods with an add button. The host creates it with an Activity, adds view to its own layout, and
 * fills it with setOrder and setGoods; a tap on the add button is passed to the Listener. hide
 * removes the goods section. setOrder checks that visibility to choose which total to show, so
 * hide has to come before setOrder to get the ticket-only total.
 */
package views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;

import java.util.List;

import res.R;
import util.StringUtils;

public class GoodsView implements View.OnClickListener {

    public interface Listener {
        void onAddGoods();
    }

    /**
     * Root of the inflated layout. It is inflated without a parent, so the host has to attach it.
     */
    public final View view;
    private final TextView movieText;
    private final TextView cinemaText;
    private final TextView timeText;
    private final TextView hallText;
    private final TextView seatsText;
    private final TextView totalText;
    private final View goodsLayout;
    private final LinearLayout goodsList;
    private Listener listener;
    /**
     * Goods currently listed. It stays null until setGoods runs, which is how setOrder knows
     * whether to fill it from the order.
     */
    private List<OrderGoods> goods;

    public GoodsView(Activity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.layout_goods_view, null, false);
        movieText = view.findViewById(R.id.goods_view_movie);
        cinemaText = view.findViewById(R.id.goods_view_cinema);
        timeText = view.findViewById(R.id.goods_view_time);
        hallText = view.findViewById(R.id.goods_view_hall);
        seatsText = view.findViewById(R.id.goods_view_seats);
        totalText = view.findViewById(R.id.goods_view_total);
        goodsLayout = view.findViewById(R.id.goods_view_goods_layout);
        goodsList = view.findViewById(R.id.goods_view_goods_list);
        TextView addButton = view.findViewById(R.id.goods_view_add_btn);
        addButton.setOnClickListener(this);

        view.setBackgroundColor(ColorUtils.getColor(2));
        movieText.setTextColor(ColorUtils.getColor(17));
        totalText.setTextColor(ColorUtils.getColor(12));
        ColorUtils.styleSmallButton(addButton);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrder(Order order) {
        movieText.setText(order.movie_name);
        cinemaText.setText(order.cinema_name);
        // A null start_date leaves just the time, so start_time "19:30" shows as "19:30".
        timeText.setText((order.start_date == null ? "" : order.start_date + " ") + order.start_time);
        hallText.setText(order.hall_name);
        seatsText.setText(order.seat_info);
        // With the goods hidden (the order detail) the total is the tickets' alone, net of fee and goods.
        totalText.setText(view.getContext().getString(R.string.toolkit_total, goodsLayout.getVisibility() == View.GONE
                ? StringUtils.formatDecimal(order.getTicketPrice()) : StringUtils.formatMoney(order.total_money)));
        // Only a setOrder made while goods is null fills them from order.goods_info. After that,
        // goods set by setGoods, even an empty list, are kept. A null goods_info leaves goods
        // null, so the next setOrder tries again.
        if (goods == null) {
            setGoods(order.goods_info);
        }
    }

    public void hide() {
        goodsLayout.setVisibility(View.GONE);
    }

    public void setGoods(List<OrderGoods> goods) {
        this.goods = goods;
        // Old rows are cleared before the null check, so setGoods(null) empties the list.
        goodsList.removeAllViews();
        if (goods == null) {
            return;
        }
        for (OrderGoods item : goods) {
            // Items whose num is zero, negative or unparseable are skipped; num "2" shows as
            // "Popcorn × 2".
            if (StringUtils.toInt(item.num) > 0) {
                TextView row = new TextView(view.getContext());
                row.setText(item.name + " × " + item.num);
                row.setTextColor(ColorUtils.getTextColor());
                goodsList.addView(row);
            }
        }
    }

    public List<OrderGoods> getGoods() {
        return goods;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAddGoods();
        }
    }
}
