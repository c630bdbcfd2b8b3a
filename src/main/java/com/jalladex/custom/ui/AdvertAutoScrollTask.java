/*
 * Moves the activity's advert pager to the adapter's next position with animation, then reposts
 * itself on the activity's handler, so it repeats every 3000 ms until it is removed from that
 * handler.
 */
package com.jalladex.custom.ui;

import adapter.AdvertPagerAdapter;

class AdvertAutoScrollTask implements Runnable {
    final BaseActivity activity;
    final AdvertPagerAdapter adapter;

    AdvertAutoScrollTask(BaseActivity activity, AdvertPagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        activity.advertPager.setCurrentItem(adapter.getNextPosition(), true);
        activity.handler.postDelayed(this, 3000);
    }
}
