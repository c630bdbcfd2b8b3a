/*
 * Checks the side-menu screens for cinema info, promotions, coming movies and feedback, mostly by
 * comparing the joined text of their ListView rows. The promotion list is read only after the
 * popup image url has been stored. Item taps are checked through the next started intent or
 * activity.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.jalladex.custom.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class SideMenuPagesTest extends AppTestCase {

    /**
     * Joins each item's toString with a trailing "|", so two items give "A|B|" and an empty list
     * gives "".
     */
    static String rows(android.app.Activity a) {
        ListView list = a.findViewById(home_list);
        var s = "";
        for (int i = 0; i < list.getCount(); i++) {
            s += list.getItemAtPosition(i) + "|";
        }
        return s;
    }

    @Test
    public void cinemaDescAndPromotions() throws Exception {
        var app = appStarted();
        assertEquals("星光影城(国贸店)|地址：北京市朝阳区建国路88号5层|电话：010-65880001|地铁：地铁1号线国贸站A口|公交：1路、4路国贸站|"
                + "公告：凭身份证可在前台领取3D眼镜|IMAX厅：巨幕激光放映|停车：凭票停车3小时免费|", rows(launch(CinemaDescActivity.class, null)));
        idleUntil(() -> app.preferences.getPopupImageUrl() != null);
        var a = launch(PromotionActivity.class, null);
        assertEquals("周二会员日 全场半价|爆米花套餐立减10元|", rows(a));
        // Promotion row 1 opens its link as the intent data.
        a.<ListView>findViewById(home_list).performItemClick(null, 1, 1);
        assertEquals("http://app.cinema.example/promo/popcorn", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void comingMoviesOpenDetailWithoutBuy() throws Exception {
        appStarted();
        var a = launch(ComingMoviesActivity.class, null);
        idleUntil(() -> rows(a).equals("熊猫小队|长河落日|"));
        a.<ListView>findViewById(home_list).performItemClick(null, 0, 0);
        // A detail opened from the coming-movies list hides the buy button.
        assertEquals(View.GONE, next(a, MovieDetailActivity.class).findViewById(movie_detail_buy_btn).getVisibility());
    }

    @Test
    public void feedbackRefusesEmptyAndSendsText() throws Exception {
        appStarted();
        var a = launch(FeedbackActivity.class, null);
        // An empty submit is refused with a toast; after text is typed, the activity finishes and
        // then toasts success.
        click(a, feedback_submit);
        assertEquals("反馈内容不能为空", toast());
        type(a, feedback_content, "很好");
        click(a, feedback_submit);
        idleUntil(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
    }
}
