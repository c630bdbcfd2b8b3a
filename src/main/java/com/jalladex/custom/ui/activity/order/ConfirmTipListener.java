/*
 * Dialog listener owned by OrderConfirmActivity. Only a confirm reaches the activity, by calling
 * its createOrder; cancel and neutral leave the order unsent.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.ui.DialogUtils;

/**
 * The time reminder: confirming it sends the order.
 */
class ConfirmTipListener implements DialogUtils.DialogListener {

    final OrderConfirmActivity activity;

    ConfirmTipListener(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(int id) {
        activity.createOrder();
    }

    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onNeutral(int id) {
    }
}
