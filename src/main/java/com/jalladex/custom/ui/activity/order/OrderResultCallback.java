/*
 * Handles the order-result reply for OrderResultActivity. It always clears the loading indicator
 * first. It then either hides any error page and shows the parsed result, or hands the tag and
 * response to onRequestResult to show the error page.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.BaseActivity;

import network.Http.Callback;
import network.Response;
import util.JsonUtils;

class OrderResultCallback implements Callback {
    final OrderResultActivity activity;

    OrderResultCallback(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        // A reply that is not a success is never parsed. A successful reply whose data parses to
        // null also takes the error-page branch.
        OrderResult result = response.isSuccess() ? JsonUtils.fromJson(response.data, OrderResult.class) : null;
        if (result != null) {
            activity.hideErrorPage(null);
            activity.showResult(result);
        } else {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
        }
    }
}
