package com.jalladex.custom.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pins the date strip under the floating tag bar once it scrolls up to it, and puts it back
 * when it comes down again.
 */
class ScheduleScrollTouchListener implements View.OnTouchListener, Runnable {
    final MainActivity activity;

    ScheduleScrollTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        run();
        // A fling keeps scrolling after the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.postDelayed(this, 300);
        }
        return false;
    }

    @Override
    public void run() {
        activity.dateLayout.getLocationOnScreen(activity.firstLocation);
        activity.scrollView.getLocationOnScreen(activity.secondLocation);
        boolean pinned = activity.dateList.getParent() == activity.dateLayoutInTag;
        boolean above = activity.firstLocation[1] < activity.secondLocation[1] + activity.topTagHeight;
        if (above && !pinned) {
            // keeps the strip's room, so the schedule does not jump
            activity.dateLayout.setMinimumHeight(activity.dateList.getHeight());
            activity.dateLayout.removeView(activity.dateList);
            activity.dateLayoutInTag.addView(activity.dateList);
            activity.topTagLayout.setVisibility(View.VISIBLE);
        } else if (!above && pinned) {
            activity.dateLayoutInTag.removeView(activity.dateList);
            activity.dateLayout.addView(activity.dateList);
            activity.topTagLayout.setVisibility(View.GONE);
        }
    }
}
