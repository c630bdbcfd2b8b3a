/*
 * Moves the tab highlight to the pager's selected page; select only restyles tabs and fires no tab
 * listener, so nothing echoes back.
 */
package com.jalladex.custom.ui.activity.order;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final OrderListActivity activity;

    PageChangeListener(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabLayout.select(position);
    }
}
