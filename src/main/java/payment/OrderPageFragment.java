/*
 * Base class for the order list pages. It takes the orders held by its host OrderListActivity,
 * keeps those that the subclass's accepts admits, and shows each one as a two-line row: the movie
 * name, then a formatted detail. The kept orders sit in shown in the same order as the rows, so a
 * subclass's click handler can map a row position straight to its order. refresh runs from
 * initData and does nothing until initViews has found the list.
 */
package payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;
import util.StringUtils;

abstract class OrderPageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Map keys for the two row fields; SimpleAdapter binds them in this order to text1 and text2.
     */
    private static final String[] KEYS = {"title", "detail"};

    private ListView listView;

    /**
     * Orders behind the current rows, index for index. The list is cleared and rebuilt on each
     * refresh.
     */
    final List<Order> shown = new ArrayList<>();

    abstract boolean accepts(Order order);

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View view) {
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refresh();
    }

    /**
     * Re-filters the host's list and redraws; before the view exists it waits for initData.
     */
    public void refresh() {
        if (listView == null) {
            return;
        }
        shown.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        // The cast requires the host to be an OrderListActivity; any other host throws
        // ClassCastException.
        for (Order order : ((OrderListActivity) getActivity()).getOrders()) {
            if (accepts(order)) {
                shown.add(order);
                Map<String, String> row = new HashMap<>();
                row.put(KEYS[0], order.movie_name);
                row.put(KEYS[1], getString(R.string.order_row_detail, order.cinema_name, order.start_date,
                        order.start_time, order.seat_info, StringUtils.formatMoney(order.total_money)));
                rows.add(row);
            }
        }
        // A new adapter is set on every call, replacing all the old rows at once.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, KEYS,
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void initNavBar(NavBarLayout navBar) {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initListeners() {
    }
}
