package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The advert pager. The looping itself is AdvertPagerAdapter's (getNextPosition).
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
