/*
 * Lists every cinema of every city from the server's city list, one "city  cinema" row each.
 * Tapping a row saves that city and cinema both to preferences and to the app data, then
 * broadcasts CHANGE_CINEMA. It then requests the new cinema's adverts and closes with RESULT_OK.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.CityData;

import java.util.ArrayList;
import java.util.List;

import network.Api;
import res.R;
import util.JsonUtils;

public class CitySelectActivity extends HomeListActivity {

    /**
     * cities and cinemas run parallel to the rows: index i holds the city and cinema of row i, so
     * a city is repeated once for each of its cinemas.
     */
    private final List<CityData> cities = new ArrayList<CityData>();
    private final List<CinemaData> cinemas = new ArrayList<CinemaData>();

    public CitySelectActivity() {
        super(R.string.city_select_title);
    }

    @Override
    void showList(String data) {
        List<CityData> list = JsonUtils.fromJson(data, new TypeToken<List<CityData>>() {
        }.getType());
        List<String> names = new ArrayList<String>();
        // Cleared on each load, so a retry does not append duplicate rows.
        cities.clear();
        cinemas.clear();
        for (CityData city : list != null ? list : new ArrayList<CityData>()) {
            // A city with no cinemas adds no rows.
            for (CinemaData cinema : city.cinemas) {
                cities.add(city);
                cinemas.add(cinema);
                names.add(city.name + "  " + cinema.name);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppContext app = AppContext.getInstance();
        // The position indexes both parallel lists, so the saved city is always the one the tapped
        // cinema belongs to.
        app.preferences.setCity(cities.get(position));
        app.preferences.setCinema(cinemas.get(position));
        app.appData.city = cities.get(position);
        app.appData.cinema = cinemas.get(position);
        postBroadcast("CHANGE_CINEMA", 0, null);
        // the new cinema's adverts come back as ADVERT_CHANGED
        Api.getAdverts(app.appData.cinema.id, app);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRetry(String action) {
        showDefaultLoading();
        // The response returns to the base onResult, which calls showList on success.
        Api.getCinemas(this);
    }
}
