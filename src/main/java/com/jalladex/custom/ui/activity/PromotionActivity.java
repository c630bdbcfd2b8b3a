/*
 * Lists the adverts already held in the app data as rows with an image and a title, with no server
 * request. Tapping a row opens that advert's link.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;

import java.util.ArrayList;
import java.util.List;

import adapter.AdvertPagerAdapter;
import adapter.ImageTextAdapter;
import res.R;

public class PromotionActivity extends HomeListActivity {

    private List<Advert> adverts;

    public PromotionActivity() {
        super(R.string.side_menu_promotion);
    }

    @Override
    protected void initData() {
        // appData.adverts must be non-null here.
        adverts = AppContext.getInstance().appData.adverts;
        List<String> titles = new ArrayList<String>();
        List<String> images = new ArrayList<String>();
        // Rows keep the list's order, so a position maps straight back to adverts.
        for (Advert advert : adverts) {
            titles.add(advert.title);
            images.add(advert.img_url);
        }
        listView.setAdapter(new ImageTextAdapter(this, titles, images));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdvertPagerAdapter.openLink(this, adverts.get(position).link_url);
    }
}
