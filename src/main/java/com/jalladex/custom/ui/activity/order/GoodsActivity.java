/*
 * Goods picker for an order. It loads the current cinema's goods and shows one row per item, with
 * minus and plus buttons that edit the count held in that goods object. On completion it returns
 * every item with a count above zero as JSON in the "GOODS" extra. GoodsCallback fills goodsList
 * and calls showGoods, and onRetry is also the reload entry point after an error page.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import network.Api;
import network.Http;
import res.R;
import util.JsonUtils;
import util.StringUtils;

public class GoodsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout goodsLayout;
    private TextView completeButton;

    /**
     * GoodsCallback replaces this list as a whole on each successful load; counts are edited on
     * the items in place.
     */
    List<OrderGoods> goodsList = new ArrayList<OrderGoods>();

    private Http.Callback goodsCallback = new GoodsCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods;
    }

    @Override
    protected void initViews() {
        goodsLayout = findViewById(R.id.goods_list_layout);
        completeButton = findViewById(R.id.goods_complete_btn);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        ColorUtils.setButtonStyle(completeButton);
    }

    @Override
    protected void initData() {
        onRetry(null);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.goods_title);
    }

    @Override
    public void onRetry(String action) {
        showDefaultLoading();
        Api.getGoods(AppContext.getInstance().appData.cinema.id, goodsCallback);
    }

    final void showGoods() {
        // Rows are rebuilt from scratch, so calling this again does not duplicate them.
        goodsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (OrderGoods goods : goodsList) {
            View row = inflater.inflate(R.layout.item_goods_select, goodsLayout, false);
            ((TextView) row.findViewById(R.id.goods_item_name)).setText(goods.name);
            ((TextView) row.findViewById(R.id.goods_item_price))
                    .setText(getString(R.string.goods_price, StringUtils.formatMoney(goods.price)));
            ((TextView) row.findViewById(R.id.goods_item_count)).setText(String.valueOf(StringUtils.toInt(goods.num)));
            // Each button carries its goods object as a tag, which onClick reads to know which
            // item to change.
            row.findViewById(R.id.goods_item_minus).setTag(goods);
            row.findViewById(R.id.goods_item_minus).setOnClickListener(this);
            row.findViewById(R.id.goods_item_plus).setTag(goods);
            row.findViewById(R.id.goods_item_plus).setOnClickListener(this);
            goodsLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goods_complete_btn) {
            // Items left at zero are dropped from the returned list.
            List<OrderGoods> picked = new ArrayList<OrderGoods>();
            for (OrderGoods goods : goodsList) {
                if (StringUtils.toInt(goods.num) > 0) {
                    picked.add(goods);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("GOODS", JsonUtils.toJson(picked)));
            finish();
            return;
        }
        OrderGoods goods = (OrderGoods) v.getTag();
        // Plus adds one and minus takes one away, never going below zero: a count of 2 goes to 1
        // on minus, and a count of 0 stays 0.
        int num = StringUtils.toInt(goods.num) + (v.getId() == R.id.goods_item_plus ? 1 : -1);
        goods.num = String.valueOf(Math.max(num, 0));
        ((TextView) ((View) v.getParent()).findViewById(R.id.goods_item_count)).setText(goods.num);
    }
}
