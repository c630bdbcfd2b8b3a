/*
 * Drives MainActivity under Robolectric against the test server's fixed schedule and checks the
 * movie carousel, the three day tabs, the show rows and their buy labels, the adverts, back-press
 * handling, the update prompt, error-page retry and city switching. Most tests start through
 * home(), which waits until three movies are loaded before any view is read. item() then reads one
 * field from one schedule row. Several tests change the activity's cinema or show data in place
 * and call showSchedule directly, so the assertions read rows rebuilt from the changed data.
 */
package com.jalladex.custom.ui.activity;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.net.entity.ShowInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class MainActivityTest extends AppTestCase {

    /**
     * Waits for a stage adapter count of exactly 3, the number of movies the assertions below
     * expect, so no test reads the schedule before it is filled.
     */
    static MainActivity home() throws Exception {
        appStarted();
        var a = launch(MainActivity.class, null);
        idleUntil(() -> a.stageAdapter.getCount() == 3);
        return a;
    }

    /**
     * Reads view id inside the i-th row of the schedule list; the "" + turns the CharSequence into
     * a String, and a missing row makes getChildAt return null, so the call fails instead of
     * returning text.
     */
    static String item(MainActivity a, int i, int id) {
        var row = a.<LinearLayout>findViewById(main_cinema_schedule_layout).getChildAt(i);
        return "" + ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void scheduleShowsMoviesDaysAndShows() throws Exception {
        var a = home();
        assertEquals("北京星光影城(国贸店)3", text(a, main_nav_city) + text(a, main_nav_title) + a.tagAdapter.getCount());
        LinearLayout list = a.findViewById(main_cinema_schedule_layout);
        assertEquals("10:00英语 IMAX 3D1号厅¥35", item(a, 0, schedule_item_time) + item(a, 0, schedule_item_info)
                + item(a, 0, schedule_item_hall) + item(a, 0, schedule_item_price));
        // The second show of the first day has no click listener, so not every row leads on to
        // seat picking.
        assertFalse(list.getChildAt(1).hasOnClickListeners());

        // On day 1, tapping the first row starts an activity whose SHOW extra carries show_id
        // "111".
        a.dateList.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals("111", ((ShowInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("SHOW")).show_id);

        // Moving to movie 1 (null view, position and id 1) gives a suspended-sales label on its
        // second row; its day 1 then shows the empty page, whose button jumps a day further to a
        // list starting at 13:00.
        a.stageFlow.performItemClick(null, 1, 1);
        assertEquals("暂停售票", item(a, 1, schedule_item_button));
        a.dateList.getChildAt(1).performClick();
        assertEquals("当天暂无排期查看后天排期", item(a, 0, error_page_warning) + item(a, 0, error_page_button));
        a.findViewById(error_page_button).performClick();
        assertEquals("13:00", item(a, 0, schedule_item_time));
    }

    @Test
    public void reloadKeepsThePickedMovieAndDate() throws Exception {
        var a = home();
        a.stageFlow.performItemClick(null, 2, 2);
        a.dateList.getChildAt(1).performClick();
        LinearLayout list = a.findViewById(main_cinema_schedule_layout);
        // Clears the rows so that waiting for them to come back proves a reload happened; the
        // reloaded list must still hold movie 2 and day 1.
        list.removeAllViews();
        idle(600);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("追风侦探19:00", a.tagNameFlow.getSelectedItem() + item(a, 1, schedule_item_time));
    }

    @Test
    public void scheduleRules() throws Exception {
        var a = home();
        var c = Calendar.getInstance();
        String[] desc = {"(今天)", "(明天)", "(后天)"};
        for (int i = 0; i < 3; i++) {
            // Calendar.MONTH is zero-based, hence the +1; for 5 March today reads "3月5日(今天)", and
            // each pass moves c one day on.
            assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日" + desc[i], "" + ((TextView) a.dateList.getChildAt(i)).getText());
            c.add(Calendar.DATE, 1);
        }

        // Every show on day 1 starts less than 2880 minutes (two days) away, so that limit marks
        // the first row stopped, while 600 leaves it buyable.
        for (var limit : new String[]{"600", "2880"}) {
            a.cinema.can_sell_minutes = limit;
            a.showSchedule(1);
            assertEquals(limit.equals("600") ? "购票" : "已停售", item(a, 0, schedule_item_button));
        }
        // After the loop c is today+3, so -2 and hour 5 put it at 05:00 tomorrow; the limit
        // becomes the minutes from now until then, less 65.
        c.add(Calendar.DATE, -2);
        c.set(Calendar.HOUR_OF_DAY, 5);
        a.cinema.can_sell_minutes = "" + ((c.getTimeInMillis() - System.currentTimeMillis()) / 60000 - 65);
        var shows = a.playInfos.get(0).shows.get(a.selectedDate);
        shows.get(1).start_time = "05:00";
        // is_all_sold "0" keeps the sold-out flag from deciding the label, leaving only the time
        // rule.
        shows.get(1).is_all_sold = "0";
        a.showSchedule(0);
        assertEquals("已停售", item(a, 1, schedule_item_button));
        // With show 0 also moved to 05:00, the same row 1 flips to buyable, so the label does not
        // depend only on that row's own start time.
        shows.get(0).start_time = "05:00";
        a.showSchedule(0);
        assertEquals("购票", item(a, 1, schedule_item_button));
    }

    @Test
    public void advertsPopupAndBack() throws Exception {
        var app = appStarted();
        idleUntil(() -> app.preferences.getPopupImageUrl() != null);
        // Stores a 1x1 bitmap under the popup url plus "_1x1", so a lookup of that key finds an
        // image for the popup.
        app.imageCache.put(app.preferences.getPopupImageUrl() + "_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        var a = home();
        idle(1);
        // After one idle step, each idle(3) advances the advert pager: first to item 1, then back
        // to item 0.
        for (int i : new int[]{1, 0}) {
            idle(3);
            assertEquals(i, a.<ViewPager>findViewById(advert_view_pager).getCurrentItem());
        }
        click(a, advert_view_close);
        var box = a.findViewById(layout_advert);
        assertFalse(box.isShown());
        // An ADVERT_CHANGED broadcast shows the advert box again after it was closed.
        a.postBroadcast("ADVERT_CHANGED", 0, null);
        idle();
        assertTrue(box.isShown());

        // Back presses are handled in order: the first clears the selected nav icon, the second
        // hides the full-screen popup, and only then does back toast the press-again-to-exit hint.
        click(a, main_nav_right_layout);
        var popup = a.findViewById(main_pop_full_srceen_layout);
        a.onBackPressed();
        assertFalse(a.findViewById(main_nav_right_icon).isSelected());
        assertTrue(popup.isShown());
        a.onBackPressed();
        assertFalse(popup.isShown());
        popup.setVisibility(View.VISIBLE);
        click(a, main_pop_image_closed);
        assertFalse(popup.isShown());
        a.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        // System.exit checks a RuntimePermission named "exitVM.<status>", so this manager turns
        // the exit on the second back press into a SecurityException the test can catch instead of
        // a JVM shutdown; it is removed right after.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
                if (p.getName().startsWith("exit")) {
                    throw new SecurityException();
                }
            }
        });
        assertThrows(SecurityException.class, a::onBackPressed);
        System.setSecurityManager(null);
    }

    @Test
    public void newVersionPromptsOnceAndConfirmOpensUrl() throws Exception {
        var app = appStarted();
        idleUntil(() -> app.updateInfo != null);
        var a = home();
        // Once the server reports 2.0.0, checkUpdate shows a dialog titled with that version, and
        // confirming it opens the apk url under the server base.
        server.setLatestVersion("2.0.0");
        network.Api.checkUpdate(app);
        idleUntil(() -> "发现新版本：2.0.0".equals("" + shadowOf(dialog()).getTitle()));
        confirm();
        assertEquals(server.baseUrl() + "/download/cinema-2.0.0.apk", shadowOf(a).getNextStartedActivity().getDataString());
        // After the dialogs are reset, an INIT_FINISHED broadcast must not prompt for the same
        // version again.
        ShadowAlertDialog.reset();
        a.postBroadcast("INIT_FINISHED", 0, null);
        idle();
        assertNull(dialog());
    }

    @Test
    public void failedScheduleShowsErrorPageAndTapRetries() throws Exception {
        appStarted();
        // With the server down the content layout is hidden behind the error page; tapping the
        // error image after the server is back reloads and shows it.
        setServerUp(false);
        var a = launch(MainActivity.class, null);
        var content = a.findViewById(main_content_layout);
        idleUntil(() -> !content.isShown());
        setServerUp(true);
        click(a, error_page_image);
        idleUntil(content::isShown);
    }

    @Test
    public void cityPickSwitchesCinemaAndReloads() throws Exception {
        var a = home();
        click(a, main_nav_left_layout);
        ListView list = next(a, CitySelectActivity.class).findViewById(home_list);
        idleUntil(() -> list.getAdapter() != null);
        // City row 2 switches to a Shanghai cinema, whose first show is in hall 3.
        list.performItemClick(null, 2, 2);
        idleUntil(() -> "3号厅".equals(item(a, 0, schedule_item_hall)));
        assertEquals("上海星光影城(徐家汇店)", text(a, main_nav_city) + text(a, main_nav_title));
    }
}
