/*
 * Opens the goods picker from the confirmation screen with request code 3, under which the picked
 * goods come back.
 */
package com.jalladex.custom.ui.activity.order;

import util.Navigator;
import views.GoodsView;

class GoodsChangeListener implements GoodsView.Listener {

    final OrderConfirmActivity activity;

    GoodsChangeListener(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddGoods() {
        Navigator.openGoods(activity, 3);
    }
}
