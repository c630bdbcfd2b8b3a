package com.jalladex.custom.ui.activity.order;

import util.Navigator;
import views.GoodsView;

/**
 * Opens the goods list; its pick comes back to OrderConfirmActivity under request code 3.
 */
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
