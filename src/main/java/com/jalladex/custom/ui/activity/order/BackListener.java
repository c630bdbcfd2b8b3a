package com.jalladex.custom.ui.activity.order;

import android.view.View;

/**
 * Back from the confirmation: the seat screen clears its pick and the confirmation closes on the
 * same broadcast.
 */
class BackListener implements View.OnClickListener {

    final OrderConfirmActivity activity;

    BackListener(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.postBroadcast("RETURN_SEAT_ACTIVITY", 0, null);
    }
}
