/*
 * Opens the seat screen for a show tapped in the main screen's schedule.
 */
package com.jalladex.custom.ui.activity;

import com.jalladex.custom.net.entity.ShowInfo;

import adapter.ScheduleItemView;
import util.Navigator;

class ScheduleItemListener implements ScheduleItemView.Listener {
    final MainActivity activity;

    ScheduleItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowClick(ShowInfo show) {
        Navigator.openSeats(activity, show);
    }
}
