/*
 * Periodic schedule refresh. Each run requests the schedule again and re-posts itself after
 * refreshInterval, until the activity is finishing.
 */
package com.jalladex.custom.ui.activity;

class ScheduleRefreshTask implements Runnable {
    final MainActivity activity;

    ScheduleRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.requestSchedule();
        activity.handler.postDelayed(this, activity.refreshInterval);
    }
}
