/*
 * Handles the cinema schedule response for MainActivity. On failure it shows the error page and
 * returns. On success it parses a list of PlayInfo, refills the poster, tag and date views, keeps
 * the previous movie and date where it can, and schedules the next automatic refresh. The chosen
 * movie is applied through stageFlow's item-selected listener, which fills that movie's days and
 * shows.
 */
package com.jalladex.custom.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import network.Http;
import network.Response;
import res.R;
import util.JsonUtils;

class CinemaScheduleCallback implements Http.Callback {
    final MainActivity activity;

    CinemaScheduleCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (!response.isSuccess()) {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
            return;
        }
        List<PlayInfo> playInfos = JsonUtils.fromJson(response.data, new TypeToken<List<PlayInfo>>() {
        }.getType());
        // A null parse result is treated as an empty schedule.
        if (playInfos == null) {
            playInfos = new ArrayList<PlayInfo>();
        }
        activity.playInfos = playInfos;
        List<String> names = new ArrayList<String>();
        for (PlayInfo playInfo : playInfos) {
            names.add(playInfo.movie_name);
        }
        // A reload keeps the picked movie, and its date while that movie still has it.
        int position = names.indexOf(activity.tagNameFlow.getSelectedItem());
        // For example, with names [A, B] and B selected, position is 1 and selectedDate is kept.
        // If B is gone from the new list, position is -1, so date becomes null and the next line
        // turns the position into 0, the first movie.
        String date = position < 0 ? null : activity.selectedDate;
        position = Math.max(position, 0);
        activity.stageAdapter.clear();
        activity.stageAdapter.addAll(playInfos);
        activity.tagAdapter.clear();
        activity.tagAdapter.addAll(names);
        activity.hideErrorPage(activity.getErrorPageTarget());

        if (playInfos.isEmpty()) {
            // Clears the date strip. No selection runs, so the schedule area gets the no-movie
            // message instead.
            activity.dateAdapter.setData(null);
            showNoSchedule();
        } else {
            // Resetting the index makes StageSelectedListener treat the position as new even when
            // it equals the old one, so the fresh days and shows are drawn.
            activity.selectedPlayIndex = -1;
            activity.stageFlow.setSelection(position);
            activity.tagNameFlow.setSelection(position);
            // Calls the selection listener directly, which loads this movie's days and shows its
            // first day.
            activity.stageFlow.getOnItemSelectedListener().onItemSelected(activity.stageFlow, null, position, 0);
            // date is null when the movie changed, so indexOf gives -1 and no day is restored.
            int day = playInfos.get(position).days.indexOf(date);
            // Day 0 is skipped because the listener has just shown it. If the kept date is the
            // third day, day is 2 and that day is selected again.
            if (day > 0) {
                new DateItemClickListener(activity).onItemClick(day);
            }
        }

        // Removing first keeps only one refresh pending, so repeated loads do not stack up timers.
        activity.handler.removeCallbacks(activity.refreshRunnable);
        activity.handler.postDelayed(activity.refreshRunnable, activity.refreshInterval);
    }

    /**
     * Replaces every child of the schedule layout with a single no-schedule view.
     */
    private void showNoSchedule() {
        LinearLayout scheduleLayout = activity.findViewById(R.id.main_cinema_schedule_layout);
        scheduleLayout.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_no_schedule, scheduleLayout, false);
        TextView msgText = view.findViewById(R.id.error_page_warning);
        msgText.setText(R.string.main_no_movie);
        msgText.setTextColor(ColorUtils.getTextColor());
        ((ImageView) view.findViewById(R.id.no_schedule_image)).setImageResource(R.drawable.home_icon_error);
        scheduleLayout.addView(view);
    }
}
