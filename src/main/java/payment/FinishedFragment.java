/*
 * Order list page that shows every order whose status is not "3", including orders with a null
 * status. Tapping a row opens that order's detail screen.
 */
package payment;

import android.view.View;
import android.widget.AdapterView;

import com.jalladex.custom.net.entity.Order;

import util.Navigator;

public class FinishedFragment extends OrderPageFragment {

    @Override
    boolean accepts(Order order) {
        return !"3".equals(order.order_status);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Navigator.openOrderDetail(getActivity(), shown.get(position));
    }
}
