/*
 * Shows the current cinema's details as a plain text list. The cinema's name comes first. Then
 * comes a labelled line for each of address, phone, subway, bus line and notice that is not empty.
 * Last comes one "name：desc" line per feature. The cinema is read from the app-wide data when the
 * screen loads, with no network request.
 */
package com.jalladex.custom.ui.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.FeatureInfo;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import res.R;
import util.StringUtils;

public class CinemaDescActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_list;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.home_list);
    }

    @Override
    protected void initData() {
        // Precondition: appData.cinema must already be set when this screen opens.
        CinemaData cinema = AppContext.getInstance().appData.cinema;
        List<String> lines = new ArrayList<String>();
        lines.add(cinema.name);
        addLine(lines, R.string.cinema_desc_address, cinema.address);
        addLine(lines, R.string.cinema_desc_phone, cinema.phone);
        addLine(lines, R.string.cinema_desc_subway, cinema.subway);
        addLine(lines, R.string.cinema_desc_bus, cinema.bus_line);
        addLine(lines, R.string.cinema_desc_notice, cinema.notice);
        if (cinema.feature_info != null) {
            for (FeatureInfo feature : cinema.feature_info) {
                // Features are listed even when desc is empty, joined with a full-width colon.
                lines.add(feature.name + "：" + feature.desc);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * Skips empty values so that no label appears without its text. The label string is put in
     * front of the value unchanged, so it has to carry its own separator.
     */
    private void addLine(List<String> lines, int labelId, String value) {
        if (StringUtils.isNotEmpty(value)) {
            lines.add(getString(labelId) + value);
        }
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.side_menu_cinema_desc);
    }
}
