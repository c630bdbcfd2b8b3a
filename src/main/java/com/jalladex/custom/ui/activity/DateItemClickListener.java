/*
 * Handles a tap on a day in the date strip. It marks the day selected and stores it in
 * selectedDate, so that a schedule reload can keep it. Then it shows that day's shows.
 */
package com.jalladex.custom.ui.activity;

import adapter.DateAdapter;

class DateItemClickListener implements DateAdapter.OnItemClickListener {
    final MainActivity activity;

    DateItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        activity.dateAdapter.setSelectedPosition(position);
        activity.selectedDate = activity.dateAdapter.getItem(position);
        activity.showSchedule(position);
    }
}
