/*
 * Receives the movie detail response for MovieDetailActivity. On success it parses a MovieData
 * into activity.movie, hides the error page and shows the info. On failure it shows the error
 * page.
 */
package com.jalladex.custom.ui.activity;

import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.ui.BaseActivity;

import network.Http;
import network.Response;
import util.JsonUtils;

class MovieDetailCallback implements Http.Callback {

    final MovieDetailActivity activity;

    MovieDetailCallback(MovieDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();
        if (response.isSuccess()) {
            activity.movie = JsonUtils.fromJson(response.data, MovieData.class);
            activity.hideErrorPage(null);
            activity.showMovieInfo();
        } else {
            activity.onRequestResult(BaseActivity.TYPE_ERROR_PAGE, tag, response);
        }
    }
}
