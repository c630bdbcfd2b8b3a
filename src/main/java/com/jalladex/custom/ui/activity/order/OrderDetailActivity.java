/*
 * Shows one order, read from the ORDER extra, in a GoodsView placed inside the detail frame. It
 * also offers a bind-card link, styled as a pressed-state color list, that opens the bind-card
 * screen.
 */
package com.jalladex.custom.ui.activity.order;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.R;

import views.GoodsView;

import util.Navigator;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout detailLayout;
    private GoodsView orderDetailView;
    private View bindCardLayout;
    private TextView bindCardText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initViews() {
        detailLayout = findViewById(R.id.order_confirm_detail_layout);
        orderDetailView = new GoodsView(this);
        // hide() runs as soon as the view exists; OrderConfirmActivity makes the same call when
        // the cinema's have_goods is empty or "0".
        orderDetailView.hide();
        detailLayout.addView(orderDetailView.view);

        bindCardText = findViewById(R.id.order_confirm_bind_card_text);
        bindCardLayout = findViewById(R.id.order_confirm_bind_card_layout);

        bindCardText.setOnClickListener(this);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        int normal = ColorUtils.getColor(14);
        int press = ColorUtils.getTextColor();
        // The link text uses ColorUtils.getColor(14) normally and the theme text color when
        // pressed, combined into one state list.
        bindCardText.setTextColor(ColorUtils.getInstance().createStateList(normal, press));
    }

    @Override
    protected void initData() {
        Order order = (Order) getIntent().getSerializableExtra("ORDER");
        // setOrder needs orderDetailView, which initViews creates, so initViews must have run
        // first.
        orderDetailView.setOrder(order);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.order_detail_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_confirm_bind_card_text) {
            Navigator.openBindCard(this, false, false);
        }
    }

}
