/*
 * Opens MovieDetailActivity with a MOVIE_ID extra against the test server and checks the filled
 * fields, the error page with its retry, the poster gallery, trailer playback and the buy button.
 * open() returns only once the activity's movie field is set, so tests read views filled from the
 * detail response. galleryPosition reads the pager index of the StageGalleryActivity that the
 * detail screen started.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalladex.custom.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class MovieDetailActivityTest extends AppTestCase {

    private static MovieDetailActivity open(String id) throws Exception {
        appStarted();
        var a = launch(MovieDetailActivity.class, new Intent().putExtra("MOVIE_ID", id));
        idleUntil(() -> a.movie != null);
        return a;
    }

    private static int galleryPosition(MovieDetailActivity a) {
        return next(a, StageGalleryActivity.class).<ViewPager>findViewById(stage_gallery_pager).getCurrentItem();
    }

    @Test
    public void homePosterOpensTheDetail() throws Exception {
        appStarted();
        var main = launch(MainActivity.class, null);
        idleUntil(() -> main.stageAdapter.getCount() > 0);
        // A carousel poster click starts the detail; the name is checked before waiting for the
        // detail, and the other fields after it.
        main.stageFlow.performItemClick(main.stageFlow.getSelectedView(), 0, 0);
        var a = next(main, MovieDetailActivity.class);
        assertEquals("星河远航", text(a, movie_detail_name));
        idleUntil(() -> a.movie != null);
        assertEquals("陈远", text(a, movie_detail_director));
        assertEquals("王宁,李晓雨", text(a, movie_detail_actor));
        assertEquals("科幻/冒险", text(a, movie_detail_type));
        assertEquals("128分钟", text(a, movie_detail_length));
        assertEquals("一艘殖民飞船在迷航中寻找新的家园。", text(a, movie_detail_desc));
        // The stage count is shown as a plain number of posters, here 3.
        assertEquals("3", text(a, movie_detail_stage_count));
    }

    @Test
    public void failureShowsErrorPageTapRetries() throws Exception {
        appStarted();
        setServerUp(false);
        var a = launch(MovieDetailActivity.class,
                new Intent().putExtra("MOVIE_ID", "102").putExtra("MOVIE_NAME", "胡同里的夏天"));
        idleUntil(() -> a.findViewById(error_page_warning) != null);
        setServerUp(true);
        // With the server down the name still shows, taken from the MOVIE_NAME extra, while the
        // detail fields stay hidden until a tap on the warning retries successfully.
        assertEquals("胡同里的夏天", text(a, movie_detail_name));
        assertFalse(a.findViewById(movie_detail_director).isShown());
        click(a, error_page_warning);
        idleUntil(() -> a.movie != null);
        assertFalse(a.findViewById(error_page_warning).isShown());
        assertTrue(a.findViewById(movie_detail_director).isShown());
        assertEquals("赵明", text(a, movie_detail_director));
    }

    @Test
    public void postersOpenTheGallery() throws Exception {
        var a = open("101");
        // The count layout opens the gallery at poster 0, while a poster in the list opens it at
        // that poster's index.
        click(a, movie_detail_stage_count_layout);
        assertEquals(0, galleryPosition(a));
        RecyclerView list = a.findViewById(movie_detail_stage_list);
        // Laying the RecyclerView out at 2000x400 makes it bind its rows; without a layout,
        // findViewHolderForAdapterPosition(2) returns null.
        list.layout(0, 0, 2000, 400);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, galleryPosition(a));
    }

    @Test
    public void trailerPlaysOrToastsWithoutUrl() throws Exception {
        var a = open("101");
        click(a, movie_detail_video_image);
        assertEquals(View.VISIBLE, a.findViewById(movie_detail_videoView).getVisibility());
        click(a, movie_detail_video_full_screen_btn);
        var player = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(server.baseUrl() + "/video/trailer101.mp4", player.getDataString());
        var b = open("102");
        // A bare file name as the trailer url is treated as no trailer, so the tap toasts the
        // no-trailer message instead of playing.
        b.movie.movie_trailer_url = "trailer.mp4";
        click(b, movie_detail_video_image);
        assertEquals("暂无预告片", toast());
    }

    @Test
    public void buyCloses() throws Exception {
        var a = open("101");
        // Buy only closes the detail screen, which hands control back to whatever screen opened
        // it.
        click(a, movie_detail_buy_btn);
        assertTrue(a.isFinishing());
    }
}
