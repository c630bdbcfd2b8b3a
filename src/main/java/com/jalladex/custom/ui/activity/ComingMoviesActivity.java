/*
 * Loads upcoming movies from the server through HomeListActivity's onRetry and showList cycle, and
 * shows each movie as a row with an image and a name.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.net.entity.MovieData;

import java.util.ArrayList;
import java.util.List;

import adapter.ImageTextAdapter;
import network.Api;
import res.R;
import util.JsonUtils;
import util.Navigator;

/**
 * 即将上映：点击打开影片详情（不显示购票按钮）
 */
public class ComingMoviesActivity extends HomeListActivity {

    private List<MovieData> movies = new ArrayList<MovieData>();

    public ComingMoviesActivity() {
        super(R.string.side_menu_coming_movie);
    }

    @Override
    public void onRetry(String action) {
        showDefaultLoading();
        // The result arrives in the base class's onResult, which passes the body to showList on
        // success.
        Api.getComingMovies(this);
    }

    @Override
    void showList(String data) {
        List<MovieData> list = JsonUtils.fromJson(data, new TypeToken<List<MovieData>>() {
        }.getType());
        // Kept so that a tap can map its row back to a movie. A null parse result becomes an empty
        // list.
        movies = list != null ? list : new ArrayList<MovieData>();
        List<String> names = new ArrayList<String>();
        List<String> images = new ArrayList<String>();
        // names and images are built in the same order, so the text and image of row i both belong
        // to movies[i].
        for (MovieData movie : movies) {
            names.add(movie.movie_name);
            images.add(movie.movie_img_url);
        }
        listView.setAdapter(new ImageTextAdapter(this, names, images));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes movies directly, because the rows were built from it in order.
        MovieData movie = movies.get(position);
        Navigator.openMovieDetail(this, movie.movie_id, movie.movie_name, true);
    }
}
