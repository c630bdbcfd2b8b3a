/*
 * Full-screen image pager. It reads a title, a list of image URLs and a start position from the
 * intent. It shows one ImageView per URL and opens at the given position, or at 0 when the extra
 * is absent.
 */
package com.jalladex.custom.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.ui.BaseActivity;

import java.util.List;

import res.R;
import util.ImageLoader;

public class StageGalleryActivity extends BaseActivity {

    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stage_gallery;
    }

    @Override
    protected void initViews() {
        pager = findViewById(R.id.stage_gallery_pager);
    }

    @Override
    protected void initData() {
        navBar.setTitle(getIntent().getStringExtra("TITLE"));
        // The URLS extra must be present, because the adapter reads its size directly.
        List<String> urls = getIntent().getStringArrayListExtra("URLS");
        pager.setAdapter(new StagePagerAdapter(urls));
        // Set after the adapter, so the page to jump to already exists.
        pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
    }

    /**
     * Declared static, so the adapter holds no reference to the activity.
     */
    private static class StagePagerAdapter extends PagerAdapter {

        private final List<String> urls;

        StagePagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, since instantiateItem returns that
            // view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.display(urls.get(position), image, R.drawable.home_poster_image);
            // The adapter has to add the page to the container itself; ViewPager does not do it.
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed rather than cached, so a page's view is let go once the pager
            // destroys it.
            container.removeView((View) object);
        }
    }
}
