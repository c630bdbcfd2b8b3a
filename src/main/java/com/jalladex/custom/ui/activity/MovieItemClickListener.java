/*
 * Tapping the poster that is already selected opens its movie detail. Tapping any other poster
 * only selects it.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalladex.custom.net.entity.PlayInfo;

import util.Navigator;

class MovieItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MovieItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedPlayIndex is the movie whose schedule is shown, so a first tap picks the movie
        // and a second tap opens it.
        if (position == activity.selectedPlayIndex) {
            PlayInfo movie = activity.playInfos.get(position);
            Navigator.openMovieDetail(activity, movie.movie_id, movie.movie_name, false);
        } else {
            parent.setSelection(position);
        }
    }
}
