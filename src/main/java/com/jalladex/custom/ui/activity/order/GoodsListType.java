package com.jalladex.custom.ui.activity.order;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.net.entity.OrderGoods;

import java.util.List;

/**
 * The Gson type of the goods list returned under "GOODS".
 */
class GoodsListType extends TypeToken<List<OrderGoods>> {

    final OrderConfirmActivity activity;

    GoodsListType(OrderConfirmActivity activity) {
        this.activity = activity;
    }
}
