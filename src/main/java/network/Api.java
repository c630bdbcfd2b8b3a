/*
 * Static wrappers, one per server endpoint, that pass a fixed path and named form fields to
 * Http.post. The caller's values are paired with field names in the order given, so the form body
 * lists them in that order. None of these methods waits for the reply; the given callback receives
 * it on the main thread.
 */
package network;

import com.jalladex.custom.application.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求，回调的tag即请求地址
 */
public class Api {
    private static final String A = "http://api.cinema.example";
    private static final String P = "http://app.cinema.example";

    /**
     * pairs alternates names and values. The loop reads two at a time, so a trailing name without
     * a value is dropped: ("a", "1", "b") posts only a=1. A repeated name keeps its first position
     * but takes the later value.
     */
    private static void post(String url, Http.Callback callback, String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        Http.post(url, params, callback);
    }

    public static void checkUpdate(Http.Callback callback) {
        // The version is read from the session at call time.
        post(P + "/app/update", callback, "version", AppContext.getInstance().session.versionName);
    }

    /**
     * checkUpdate and getAdverts post under P; every other endpoint here uses A.
     */
    public static void getAdverts(String cinemaId, Http.Callback callback) {
        post(P + "/app/advert", callback, "cinema_id", cinemaId);
    }

    public static void login(String account, String password, String captcha, Http.Callback callback) {
        post(A + "/user/login", callback, "account", account, "password", password, "captcha", captcha);
    }

    public static void getUserInfo(Http.Callback callback) {
        // Sends no fields of its own; Http.post adds session_id when the session has one.
        post(A + "/user/user-info", callback);
    }

    public static void sendMessage(String mobile, Http.Callback callback) {
        post(A + "/user/send-message", callback, "mobile", mobile);
    }

    public static void register(String mobile, String code, String password, Http.Callback callback) {
        post(A + "/user/reg", callback, "mobile", mobile, "code", code, "password", password);
    }

    public static void forgetPassword(String mobile, String code, String password, Http.Callback callback) {
        post(A + "/user/forget-pd", callback, "mobile", mobile, "code", code, "password", password);
    }

    public static void resetPassword(String oldPassword, String newPassword, Http.Callback callback) {
        post(A + "/user/change-pd", callback, "old_password", oldPassword, "new_password", newPassword);
    }

    public static void feedback(String content, Http.Callback callback) {
        post(A + "/user/feedback", callback, "content", content);
    }

    public static void getCinemas(Http.Callback callback) {
        post(A + "/cinema/list", callback);
    }

    public static void getCinemaSchedule(String cinemaId, Http.Callback callback) {
        post(A + "/cinema/schedule", callback, "cinema_id", cinemaId);
    }

    public static void getGoods(String cinemaId, Http.Callback callback) {
        post(A + "/cinema/goods", callback, "cinema_id", cinemaId);
    }

    public static void getMovieDetail(String movieId, Http.Callback callback) {
        post(A + "/movie/detail", callback, "movie_id", movieId);
    }

    public static void getComingMovies(Http.Callback callback) {
        post(A + "/movie/coming", callback);
    }

    public static void getSeats(String showId, Http.Callback callback) {
        post(A + "/show/seats", callback, "show_id", showId);
    }

    public static void createOrder(String showId, String seatIds, String seatNames, String goods, String mobile,
                                   String network, Http.Callback callback) {
        // Seat ids, seat names and goods go through as the caller formatted them; Http sends a
        // null value as an empty field.
        post(A + "/order/create", callback, "show_id", showId, "seat_ids", seatIds, "seat_names", seatNames,
                "goods", goods, "mobile", mobile, "network", network);
    }

    public static void getOrders(String status, String page, Http.Callback callback) {
        // Status and page are strings here, so the caller converts any numbers.
        post(A + "/order/list", callback, "status", status, "page", page);
    }

    public static void queryDiscount(String orderNum, String cardNum, String coupons, Http.Callback callback) {
        post(A + "/order/discount", callback, "order_num", orderNum, "card_num", cardNum, "coupons", coupons);
    }

    public static void payOrder(String orderNum, String cardNum, String coupons, String payType, String money,
                                Http.Callback callback) {
        // Card number and coupons may be null and are then sent as empty fields; money is whatever
        // text the caller passes.
        post(A + "/order/pay", callback, "order_num", orderNum, "card_num", cardNum, "coupons", coupons,
                "pay_type", payType, "money", money);
    }

    public static void getOrderResult(String orderNum, Http.Callback callback) {
        post(A + "/order/result", callback, "order_num", orderNum);
    }

    public static void getCards(Http.Callback callback) {
        post(A + "/card/list", callback);
    }

    public static void bindCard(String cardNum, String password, Http.Callback callback) {
        post(A + "/card/bind", callback, "card_num", cardNum, "password", password);
    }

    public static void setDefaultCard(String cardNum, Http.Callback callback) {
        post(A + "/card/default", callback, "card_num", cardNum);
    }

    public static void recharge(String cardNum, String money, String payType, Http.Callback callback) {
        post(A + "/card/recharge", callback, "card_num", cardNum, "money", money, "pay_type", payType);
    }
}
