package com.jalladex.custom.ui.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.custom.ui.BaseActivity;

import res.R;

abstract class HomeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    private final int titleId;

    HomeListActivity(int titleId) {
        this.titleId = titleId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.home_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(titleId);
    }
}
