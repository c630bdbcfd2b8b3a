package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Shared by the poster row and the floating tag row: keeps both on the same movie and shows
 * that movie's days and its first day's shows. CinemaScheduleCallback sets selectedPlayIndex to
 * -1 before selecting, so a new schedule is always shown.
 */
class StageSelectedListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    StageSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The other row's echo of a synced selection arrives with the index already taken.
        if (position == activity.selectedPlayIndex) {
            return;
        }
        activity.selectedPlayIndex = position;
        AdapterView<?> other = parent == activity.stageFlow ? activity.tagNameFlow : activity.stageFlow;
        if (other.getSelectedItemPosition() != position) {
            other.setSelection(position);
        }
        List<String> days = activity.playInfos.get(position).days;
        activity.dateAdapter.setData(days);
        activity.dateList.scrollToPosition(0);
        if (!days.isEmpty()) {
            activity.selectedDate = days.get(0);
            activity.showSchedule(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
