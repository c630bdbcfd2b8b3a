/*
 * Drives an advert carousel in which each page is an ImageView showing one advert's image, and
 * tapping a page opens that advert's link. The adapter also listens to page changes and records
 * the selected page, so getNextPosition can work out where an automatic advance should go. Its
 * list starts as the advert list the application holds and is replaced through setAdverts, which
 * refreshes the pager.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.ui.BaseActivity;

import java.util.List;

import res.R;
import util.ImageLoader;
import util.UrlUtils;

public class AdvertPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final BaseActivity activity;
    /**
     * Starts as the same list object the application holds, so a later replacement of that list
     * reaches this adapter only through setAdverts.
     */
    private List<Advert> adverts;
    /**
     * Only onPageSelected updates this, so it stays 0 unless this adapter is also added as the
     * pager's page-change listener.
     */
    private int currentPosition;

    public AdvertPagerAdapter(BaseActivity activity) {
        this.activity = activity;
        adverts = AppContext.getInstance().appData.adverts;
    }

    public void setAdverts(List<Advert> adverts) {
        this.adverts = adverts;
        notifyDataSetChanged();
    }

    // 最后一页之后回到第一页；已被新广告栏替换的适配器不再翻页
    public int getNextPosition() {
        ViewPager pager = activity.findViewById(R.id.advert_view_pager);
        if (pager != null && pager.getAdapter() != this) {
            return pager.getCurrentItem();
        }
        // With 3 adverts and page 2 selected, (2 + 1) % 3 gives 0. An empty list returns 0 and
        // avoids a modulo by zero.
        return adverts.isEmpty() ? 0 : (currentPosition + 1) % adverts.size();
    }

    @Override
    public int getCount() {
        return adverts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Advert advert = adverts.get(position);
        ImageLoader.display(advert.img_url, view, R.drawable.home_poster_image);
        // The link travels on the view tag, and onClick reads it back from there.
        view.setTag(advert.link_url);
        view.setOnClickListener(this);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        openLink(activity, (String) v.getTag());
    }

    public static void openLink(Context context, String url) {
        // A link that fails the check is ignored and nothing is started.
        if (UrlUtils.isValid(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
