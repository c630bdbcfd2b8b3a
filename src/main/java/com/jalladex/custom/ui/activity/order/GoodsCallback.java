/*
 * Handles the goods list response for GoodsActivity. On success it stores the parsed goods, hides
 * any error page and redraws the rows; on failure it shows the error page for the retry flow.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import network.Http;
import network.Response;
import util.JsonUtils;

class GoodsCallback implements Http.Callback {

    final GoodsActivity activity;

    GoodsCallback(GoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (response.isSuccess()) {
            OrderGoods[] goods = JsonUtils.fromJson(response.data, OrderGoods[].class);
            // The array is copied into an ArrayList because Arrays.asList gives a fixed-size view.
            activity.goodsList = new ArrayList<OrderGoods>(Arrays.asList(goods));
            activity.hideErrorPage(null);
            activity.showGoods();
        } else {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
        }
    }
}
