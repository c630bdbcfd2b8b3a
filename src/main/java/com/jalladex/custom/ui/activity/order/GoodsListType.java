/*
 * Captures List<OrderGoods> as a runtime type so Gson can read a JSON array into a typed list.
 */
package com.jalladex.custom.ui.activity.order;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.net.entity.OrderGoods;

import java.util.List;

class GoodsListType extends TypeToken<List<OrderGoods>> {

    GoodsListType(OrderConfirmActivity activity) {
    }
}
