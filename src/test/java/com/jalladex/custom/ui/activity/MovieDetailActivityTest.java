package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalladex.custom.AppTestCase;

import org.junit.Test;

import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MovieDetailActivityTest extends AppTestCase {

    private static MovieDetailActivity open(String id, boolean status) throws Exception {
        appStarted();
        MovieDetailActivity a = launch(MovieDetailActivity.class, new Intent().putExtra("MOVIE_ID", id)
                .putExtra("STATUS", status));
        idleUntil(() -> a.movie != null);
        return a;
    }

    private static int galleryPosition(MovieDetailActivity a) {
        ViewPager pager = next(a, StageGalleryActivity.class).findViewById(R.id.stage_gallery_pager);
        return pager.getCurrentItem();
    }

    @Test
    public void homePosterOpensTheDetail() throws Exception {
        appStarted();
        MainActivity main = launch(MainActivity.class, new Intent());
        idleUntil(() -> main.stageAdapter.getCount() > 0);
        main.stageFlow.performItemClick(main.stageFlow.getSelectedView(), 0, 0);
        MovieDetailActivity a = next(main, MovieDetailActivity.class);
        assertEquals("星河远航", text(a, R.id.movie_detail_name));
        idleUntil(() -> a.movie != null);
        assertEquals("陈远", text(a, R.id.movie_detail_director));
        assertEquals("王宁,李晓雨", text(a, R.id.movie_detail_actor));
        assertEquals("科幻/冒险", text(a, R.id.movie_detail_type));
        assertEquals("128分钟", text(a, R.id.movie_detail_length));
        assertEquals("一艘殖民飞船在迷航中寻找新的家园。", text(a, R.id.movie_detail_desc));
        assertEquals("3", text(a, R.id.movie_detail_stage_count));
    }

    @Test
    public void failureShowsErrorPageTapRetries() throws Exception {
        appStarted();
        System.setProperty("cinema.server", "http://127.0.0.1:1");
        MovieDetailActivity a = launch(MovieDetailActivity.class,
                new Intent().putExtra("MOVIE_ID", "102").putExtra("MOVIE_NAME", "胡同里的夏天"));
        idleUntil(() -> a.findViewById(R.id.error_page_warning) != null);
        System.setProperty("cinema.server", server.baseUrl());
        assertEquals("胡同里的夏天", text(a, R.id.movie_detail_name));
        assertFalse(a.findViewById(R.id.movie_detail_director).isShown());
        click(a, R.id.error_page_warning);
        idleUntil(() -> a.movie != null);
        assertFalse(a.findViewById(R.id.error_page_warning).isShown());
        assertTrue(a.findViewById(R.id.movie_detail_director).isShown());
        assertEquals("赵明", text(a, R.id.movie_detail_director));
    }

    @Test
    public void postersOpenTheGallery() throws Exception {
        MovieDetailActivity a = open("101", false);
        click(a, R.id.movie_detail_stage_count_layout);
        assertEquals(0, galleryPosition(a));
        RecyclerView list = a.findViewById(R.id.movie_detail_stage_list);
        list.layout(0, 0, 2000, 400);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, galleryPosition(a));
    }

    @Test
    public void trailerPlaysOrToastsWithoutUrl() throws Exception {
        MovieDetailActivity a = open("101", false);
        click(a, R.id.movie_detail_video_image);
        assertEquals(View.VISIBLE, a.findViewById(R.id.movie_detail_videoView).getVisibility());
        click(a, R.id.movie_detail_video_full_screen_btn);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(server.baseUrl() + "/video/trailer101.mp4", player.getDataString());
        click(open("102", false), R.id.movie_detail_video_image);
        assertEquals("暂无预告片", toast());
    }

    @Test
    public void buyClosesOrIsHidden() throws Exception {
        MovieDetailActivity a = open("101", false);
        click(a, R.id.movie_detail_buy_btn);
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, open("201", true).findViewById(R.id.movie_detail_buy_btn).getVisibility());
    }
}
