package com.jalladex.custom.ui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.activity.MainActivity;

import org.junit.Test;

import java.io.*;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class SideMenuViewTest extends AppTestCase {

    static MainActivity menu() throws Exception {
        appStarted();
        var a = launch(MainActivity.class, null);
        click(a, main_nav_right_layout);
        return a;
    }

    static Intent open(MainActivity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void menuShowsUserVersionPhoneAndOpensScreens() throws Exception {
        var a = menu();
        assertTrue(a.findViewById(side_menu_top).isShown());
        assertEquals("V1.0.0联系影院：010-65880001", text(a, side_menu_current_version_text) + text(a, side_menu_contact));
        var user = AppContext.getInstance().session.user = new UserData();
        user.nickname = "影迷";
        a.postBroadcast("USER_DATA_CHANGE", 0, null);
        idle();
        assertEquals("影迷", text(a, side_menu_name));
        assertEquals("tel:010-65880001", open(a, side_menu_contact).getDataString());
        int[] ids = {side_menu_cinema_desc_layout, side_menu_promotion_layout, side_menu_coming_movie_layout,
                side_menu_order_layout, side_menu_card_layout, side_menu_feedback_layout, side_menu_my_account};
        var screens = "CinemaDesc Promotion ComingMovies OrderList MemberCard Feedback MyAccount".split(" ");
        for (int i = 0; i < 7; i++) {
            assertTrue(open(a, ids[i]).getComponent().getClassName().endsWith(screens[i] + "Activity"));
        }
    }

    @Test
    public void swipeLeftOpensTheMenuButNotOnTheDates() throws Exception {
        appStarted();
        var a = launch(MainActivity.class, null);
        int[] dates = new int[2];
        a.findViewById(main_date_list).getLocationInWindow(dates);
        assertFalse(swipe(a, dates[1] + 5));
        assertTrue(swipe(a, 5));
    }

    static boolean swipe(MainActivity a, int y) {
        var root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 100, y, 0));
        return a.findViewById(side_menu_top).isShown();
    }

    @Test
    public void clearCacheAsksThenEmptiesFolderAndImageCache() throws Exception {
        var a = menu();
        var cache = AppContext.getInstance().imageCache;
        cache.put("x_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        var file = Files.write(new File(a.getCacheDir(), "x").toPath(), new byte[9]).toFile();
        click(a, side_menu_clear_layout);
        confirm();
        idle(2);
        assertEquals("缓存已清除0B", toast() + text(a, side_menu_clear_size_text));
        assertFalse(file.exists() || cache.keys().size() > 0);
    }

    @Test
    public void checkVersionToastsLatestOrOffersDownload() throws Exception {
        var a = menu();
        click(a, side_menu_check_version_layout);
        idleUntil(() -> "当前已是最新版本".equals(toast()));
        server.setLatestVersion("2.0.0");
        click(a, side_menu_check_version_layout);
        idleUntil(() -> "发现新版本：2.0.0".equals("" + shadowOf(dialog()).getTitle()));
        confirm();
        assertEquals(server.baseUrl() + "/download/cinema-2.0.0.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void pathSizeIsFormattedAndDeleteIsRecursive() throws Exception {
        var dir = Files.createTempDirectory("s").toFile();
        var file = new File(dir, "a/b/c");
        file.getParentFile().mkdirs();
        String[] texts = {"100.00B", "1.50KB", "1.50MB"};
        for (int i = 0; i < 3; i++) {
            try (var f = new RandomAccessFile(file, "rw")) {
                f.setLength(i == 0 ? 100 : 1536 << 10 * i - 10);
            }
            assertEquals(texts[i], SideMenuView.getPathSizeText(dir.getPath()));
        }
        new SideMenuView(menu()).deletePath(dir.getPath());
        assertFalse(dir.exists());
    }
}
