package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.AdvertPagerAdapter;
import adapter.ImageTextAdapter;
import res.R;

/**
 * 优惠活动：影院的广告，点击打开活动链接
 */
public class PromotionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<Advert> adverts;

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
    protected void initData() {
        adverts = AppContext.getInstance().appData.adverts;
        if (adverts == null) {
            adverts = new ArrayList<Advert>();
        }
        List<String> titles = new ArrayList<String>();
        List<String> images = new ArrayList<String>();
        for (Advert advert : adverts) {
            titles.add(advert.title);
            images.add(advert.img_url);
        }
        listView.setAdapter(new ImageTextAdapter(this, titles, images));
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.side_menu_promotion);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdvertPagerAdapter.openLink(this, adverts.get(position).link_url);
    }
}
