package com.jalladex.custom.ui.activity.order;

/**
 * Ends the payment when the order's pay time is over; the confirmation and list screens hear it too.
 */
class PayTimeoutTask implements Runnable {
    final OrderPaymentActivity activity;

    PayTimeoutTask(OrderPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.postBroadcast("PAY_TIME_OUT_ACTIVITY", 0, null);
        activity.finish();
    }
}
