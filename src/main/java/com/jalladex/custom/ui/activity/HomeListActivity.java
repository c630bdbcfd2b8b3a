/*
 * Base for list screens. It sets up the shared list layout, the title and the up button, and
 * starts loading by calling onRetry(null) from initData. On a successful response it hides the
 * error page and hands the body to showList. On failure it shows the error page.
 */
package com.jalladex.custom.ui.activity;

import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.custom.ui.BaseActivity;

import network.Http;
import network.Response;
import res.R;

/**
 * A list screen; those that load their list from the server do it in onRetry and get it in showList.
 */
abstract class HomeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, Http.Callback {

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
        listView = findViewById(R.id.home_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(titleId);
    }

    @Override
    protected void initData() {
        // Screens that do not load from the server override initData instead, as PromotionActivity
        // does.
        onRetry(null);
    }

    @Override
    public void onResult(String tag, Response response) {
        dismissLoading();
        if (!response.isSuccess()) {
            onRequestResult(TYPE_ERROR_PAGE, tag, response);
            return;
        }
        hideErrorPage(null);
        showList(response.data);
    }

    /**
     * Empty by default, so a screen that never requests data does not need to override it.
     */
    void showList(String data) {
    }
}
