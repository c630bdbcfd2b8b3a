/*
 * Turns the pager to the tapped tab's index; the pager's page-change listener then re-selects the
 * same tab, which only restyles it.
 */
package com.jalladex.custom.ui.activity.order;

import com.jalladex.custom.ui.widget.SelectorTabLayout;

class TabSelectListener implements SelectorTabLayout.Listener {
    final OrderListActivity activity;

    TabSelectListener(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int position) {
        activity.pager.setCurrentItem(position);
    }
}
