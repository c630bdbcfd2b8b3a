/*
 * Starts the app's screens from one place. Each method builds an explicit Intent for one activity,
 * attaches its arguments as extras under fixed upper-case keys, and starts it from the given
 * activity. Those keys have to match the keys the target screens read. openForgetPassword,
 * startCitySelect and openGoods use startActivityForResult, so their callers receive the outcome
 * in onActivityResult under the request code they passed. The video and dial methods use implicit
 * intents, and the system picks the app that handles them.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalladex.custom.net.entity.CityData;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.activity.CinemaDescActivity;
import com.jalladex.custom.ui.activity.CitySelectActivity;
import com.jalladex.custom.ui.activity.ComingMoviesActivity;
import com.jalladex.custom.ui.activity.FeedbackActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.MovieDetailActivity;
import com.jalladex.custom.ui.activity.PromotionActivity;
import com.jalladex.custom.ui.activity.StageGalleryActivity;
import com.jalladex.custom.ui.activity.card.BindCardActivity;
import com.jalladex.custom.ui.activity.card.MemberCardActivity;
import com.jalladex.custom.ui.activity.card.RechargeActivity;
import com.jalladex.custom.ui.activity.logon.ForgetPasswordActivity;
import com.jalladex.custom.ui.activity.logon.LogonActivity;
import com.jalladex.custom.ui.activity.logon.MyAccountActivity;
import com.jalladex.custom.ui.activity.logon.RegisterActivity;
import com.jalladex.custom.ui.activity.order.GoodsActivity;
import com.jalladex.custom.ui.activity.order.OrderDetailActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.activity.order.OrderResultActivity;
import com.jalladex.custom.ui.activity.order.SeatActivity;

import java.util.ArrayList;
import java.util.List;

public class Navigator {

    /**
     * Starts a screen with no extras; the methods below that take no arguments use it.
     */
    private static void open(Activity activity, Class<? extends Activity> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * STATUS is a boolean extra. openMovieDetail and openBindCard use the same key.
     */
    public static void openHome(Activity activity, boolean status) {
        activity.startActivity(new Intent(activity, MainActivity.class).putExtra("STATUS", status));
    }

    /**
     * Starts the main screen with no STATUS extra, unlike openHome.
     */
    public static void restartMain(Activity activity) {
        open(activity, MainActivity.class);
    }

    public static void startLogin(Activity activity, boolean autoLogin) {
        activity.startActivity(new Intent(activity, LogonActivity.class).putExtra("AUTO_LOGIN", autoLogin));
    }

    public static void openRegister(Activity activity) {
        open(activity, RegisterActivity.class);
    }

    /**
     * The caller gets the outcome in onActivityResult with this requestCode.
     */
    public static void openForgetPassword(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ForgetPasswordActivity.class), requestCode);
    }

    public static void toMyAccount(Activity activity) {
        open(activity, MyAccountActivity.class);
    }

    /**
     * city goes in as an extra, which compiles only because CityData is Serializable or
     * Parcelable. A null city is stored as a null extra.
     */
    public static void startCitySelect(Activity activity, int requestCode, CityData city) {
        activity.startActivityForResult(new Intent(activity, CitySelectActivity.class).putExtra("CITY", city), requestCode);
    }

    public static void openMovieDetail(Activity activity, String movieId, String movieName, boolean status) {
        activity.startActivity(new Intent(activity, MovieDetailActivity.class).putExtra("MOVIE_ID", movieId)
                .putExtra("MOVIE_NAME", movieName).putExtra("STATUS", status));
    }

    /**
     * The URLs are copied into a new ArrayList because putStringArrayListExtra accepts only
     * ArrayList. A null urls list throws NullPointerException here.
     */
    public static void startStageGallery(Activity activity, String title, int position, List<String> urls) {
        activity.startActivity(new Intent(activity, StageGalleryActivity.class).putExtra("TITLE", title)
                .putExtra("POSITION", position).putStringArrayListExtra("URLS", new ArrayList<String>(urls)));
    }

    public static void startFullScreenVideo(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in, without placing the call. For example, phone
     * "12345" becomes tel:12345, and a null phone becomes "tel:null".
     */
    public static void toContact(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void toCinemaDesc(Activity activity) {
        open(activity, CinemaDescActivity.class);
    }

    public static void toPromotion(Activity activity) {
        open(activity, PromotionActivity.class);
    }

    public static void toComingMovies(Activity activity) {
        open(activity, ComingMoviesActivity.class);
    }

    public static void toFeedback(Activity activity) {
        open(activity, FeedbackActivity.class);
    }

    public static void toOrders(Activity activity) {
        open(activity, OrderListActivity.class);
    }

    /**
     * The whole Order object travels as the ORDER extra; openPayment and toOrderResult use the
     * same key.
     */
    public static void openOrderDetail(Activity activity, Order order) {
        activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("ORDER", order));
    }

    /**
     * SELECT and SHOW_ID pass straight through to the card screen, and a null showId is stored as
     * a null extra.
     */
    public static void toMemberCard(Activity activity, boolean select, String showId) {
        activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra("SELECT", select)
                .putExtra("SHOW_ID", showId));
    }

    public static void openBindCard(Activity activity, boolean status, boolean select) {
        activity.startActivity(new Intent(activity, BindCardActivity.class).putExtra("STATUS", status)
                .putExtra("SELECT", select));
    }

    public static void toRecharge(Activity activity, MemberCard card) {
        activity.startActivity(new Intent(activity, RechargeActivity.class).putExtra("CARD", card));
    }

    public static void openSeats(Activity activity, ShowInfo show) {
        activity.startActivity(new Intent(activity, SeatActivity.class).putExtra("SHOW", show));
    }

    /**
     * The goods screen returns its choice through onActivityResult with this requestCode.
     */
    public static void openGoods(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GoodsActivity.class), requestCode);
    }

    public static void openPayment(Activity activity, Order order) {
        activity.startActivity(new Intent(activity, OrderPaymentActivity.class).putExtra("ORDER", order));
    }

    public static void toOrderResult(Activity activity, Order order) {
        activity.startActivity(new Intent(activity, OrderResultActivity.class).putExtra("ORDER", order));
    }
}
