/*
 * Delivers the seat-map reply to SeatActivity. The loading indicator is cleared either way. A
 * success is parsed into activity.map and drawn, and a failure goes to onRequestResult to show the
 * error page.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.net.entity.SeatMapData;
import com.jalladex.custom.ui.BaseActivity;

import network.Http;
import network.Response;
import util.JsonUtils;

class SeatMapCallback implements Http.Callback {

    final SeatActivity activity;

    SeatMapCallback(SeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (response.isSuccess()) {
            // map must be set before showSeats, which reads it for every label and cell.
            activity.map = JsonUtils.fromJson(response.data, SeatMapData.class);
            activity.hideErrorPage(null);
            activity.showSeats();
        } else {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
        }
    }
}
