/*
 * Lists the user's orders on two pages, paying and finished, with the pager and tab bar linked
 * through PageChangeListener and TabSelectListener. initData creates both fragments, attaches the
 * pager adapter and requests the orders, with replies going to OrderListCallback; onRetry repeats
 * the same request. The orders list and selectedOrder are exposed through getters. A payment
 * time-out broadcast clears the selection and refreshes the paying page.
 */
package com.jalladex.custom.ui.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import network.Api;
import network.Http.Callback;

import res.R;

import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.SelectorTabLayout;

import payment.FinishedFragment;
import payment.PayingFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {

    ViewPager pager;
    SelectorTabLayout tabLayout;

    PayingFragment payingFragment;
    FinishedFragment finishedFragment;

    Order selectedOrder;
    /**
     * Starts as an empty list, so getOrders returns a list rather than null before any reply.
     */
    List<Order> orders = new ArrayList<>();

    private Callback requestCallback = new OrderListCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initViews() {
        pager = findViewById(R.id.order_list_pager);
        pager.setOnPageChangeListener(new PageChangeListener(this));

        tabLayout = findViewById(R.id.order_list_tab_layout);
        // The title order matches the adapter: index 0 is paying and index 1 is finished.
        tabLayout.setTitles(new int[]{R.string.order_list_paying, R.string.order_list_finished});
        tabLayout.setListener(new TabSelectListener(this));
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
    }

    @Override
    protected void initData() {
        // The fragments are created before the adapter is set, because getItem returns these
        // fields. They must also exist before a PAY_TIME_OUT_ACTIVITY broadcast calls refresh.
        payingFragment = new PayingFragment();
        finishedFragment = new FinishedFragment();

        pager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

        showDefaultLoading();
        // Loading is shown before the request, and onRetry repeats it with the same two arguments.
        Api.getOrders("0", "0", requestCallback);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.order_list_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBroadcastReceived(String broadcastName, int fromId, Bundle data) {
        if (broadcastName.equals("PAY_TIME_OUT_ACTIVITY")) {
            // Clears the selection, then reloads the paying page.
            selectedOrder = null;
            payingFragment.refresh();
        } else {
            super.onBroadcastReceived(broadcastName, fromId, data);
        }
    }

    public Order getSelectedOrder() {
        return selectedOrder;
    }

    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public void onRetry(String tag) {
        showDefaultLoading();
        Api.getOrders("0", "0", requestCallback);
    }

    public void clearSelectedOrder() {
        selectedOrder = null;
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would return null, but the fixed count of 2 keeps the
            // pager from asking for them.
            Fragment fragment = null;

            if (position == 0) {
                fragment = payingFragment;
            } else if (position == 1) {
                fragment = finishedFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
