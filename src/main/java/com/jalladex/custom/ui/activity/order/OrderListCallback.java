/*
 * Loads orders into OrderListActivity. A success refills the activity's shared orders list and
 * asks both the paying and the finished fragments to refresh, while a failure shows the error
 * page.
 */
package com.jalladex.custom.ui.activity.order;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;

import java.util.List;

import network.Http.Callback;
import network.Response;
import util.JsonUtils;

class OrderListCallback implements Callback {
    final OrderListActivity activity;

    OrderListCallback(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (response.isSuccess()) {
            List<Order> orders = JsonUtils.fromJson(response.data,
                    TypeToken.getParameterized(List.class, Order.class).getType());
            // The list is emptied and refilled in place rather than replaced, and a null parse
            // leaves it empty instead of keeping the old orders.
            activity.orders.clear();
            if (orders != null) {
                activity.orders.addAll(orders);
            }
            activity.hideErrorPage(null);
            activity.payingFragment.refresh();
            activity.finishedFragment.refresh();
        } else {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
        }
    }
}
