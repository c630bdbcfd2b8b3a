/*
 * Handles the order creation response for OrderConfirmActivity, dismissing the loading view first.
 * A success stores the parsed OrderCreate on the activity and then applies it, while a failure is
 * reported as a toast instead of an error page.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.ui.BaseActivity;

import network.Http;
import network.Response;
import util.JsonUtils;

class OrderCreateCallback implements Http.Callback {

    final OrderConfirmActivity activity;

    OrderCreateCallback(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (response.isSuccess()) {
            activity.orderCreate = JsonUtils.fromJson(response.data, OrderCreate.class);
            activity.applyOrderCreate();
        } else {
            activity.onRequestResult(BaseActivity.TYPE_TOAST, tag, response);
        }
    }
}
