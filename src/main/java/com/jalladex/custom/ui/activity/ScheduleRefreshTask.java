package com.jalladex.custom.ui.activity;

class ScheduleRefreshTask implements Runnable {
    static final long INTERVAL = 10 * 60 * 1000;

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
        activity.handler.postDelayed(this, INTERVAL);
    }
}
