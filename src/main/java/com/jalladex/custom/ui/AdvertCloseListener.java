/*
 * Handles the advert close button by emptying and hiding the container whose id
 * getAdvertContainerId returns; showAdverts attaches this listener only after checking that the id
 * is non-zero.
 */
package com.jalladex.custom.ui;

import android.view.View;
import android.view.ViewGroup;

class AdvertCloseListener implements View.OnClickListener {
    final BaseActivity activity;

    AdvertCloseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewGroup container = activity.findViewById(activity.getAdvertContainerId());
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
