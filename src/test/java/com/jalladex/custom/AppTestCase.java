/*
 * Base class for Robolectric app tests that run against a CinemaServer. The server starts once, is
 * kept in a static field, and its address is published through the cinema.server system property.
 * After each test the main looper is drained, the server is brought back up and reset, and local
 * broadcast receivers are cleared. Helpers drive network calls and the UI synchronously by idling
 * the main looper until a condition holds, and they build common state such as a logged-in user or
 * a created order.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Order;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import network.Api;
import network.Decryptor;
import network.Http;
import network.Response;
import stubs.CinemaServer;
import tools.PasswordUtils;
import util.JsonUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Shared by every subclass in the run; it is created only on the first startServer call.
     */
    protected static CinemaServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = CinemaServer.start(0);
            setServerUp(true);
        }
    }

    @After
    public void resetServer() throws Exception {
        // Ten rounds of a short sleep and an idle give work still in flight time to post back to
        // the main looper and run before the state is reset.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        // A test may have taken the server down with setServerUp(false); this restores it for the
        // next test.
        setServerUp(true);
        server.reset();
        Object manager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        // LocalBroadcastManager is a singleton that keeps its receivers across tests. Its private
        // maps are cleared by reflection so that receivers from one test don't get the next test's
        // broadcasts.
        for (String name : new String[]{"mReceivers", "mActions"}) {
            Field field = LocalBroadcastManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(manager)).clear();
        }
    }

    protected static void setServerUp(boolean up) {
        System.setProperty("cinema.server", up ? server.baseUrl() : "http://127.0.0.1:1");
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock by the given number of seconds, running the delayed tasks that
     * fall due in that span.
     */
    protected static void idle(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10 seconds. The condition is checked after each idle, so results
        // posted to the main thread are seen.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static AppContext appStarted() throws Exception {
        final AppContext app = AppContext.getInstance();
        // The app counts as started once its cinema data has loaded.
        idleUntil(() -> app.appData.cinema != null);
        return app;
    }

    protected static String call(Consumer<Http.Callback> request) throws Exception {
        // A one-element array lets the lambda store the reply. Only the data text is returned,
        // even for a failed reply.
        Response[] reply = {null};
        request.accept((tag, response) -> reply[0] = response);
        idleUntil(() -> reply[0] != null);
        return reply[0].data;
    }

    protected static void logIn() throws Exception {
        appStarted();
        String data = call(callback -> Api.login("13800000000", PasswordUtils.encrypt("123456"), "", callback));
        AppContext.getInstance().login("13800000000", Decryptor.decrypt(data), false);
    }

    /**
     * Logs in, optionally sets the default card, creates an order for the show and seats, and then
     * returns element 0 of the fetched order list.
     */
    protected static Order order(String show, String seats, String card) throws Exception {
        logIn();
        if (card != null) {
            call(callback -> Api.setDefaultCard(card, callback));
        }
        call(callback -> Api.createOrder(show, seats, "", "", "13800000000", "WIFI", callback));
        return JsonUtils.fromJson(call(callback -> Api.getOrders("0", "0", callback)), Order[].class)[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * getNextStartedActivity takes the next started intent off the queue. The intent is checked to
     * target cls and then used to launch that activity.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    protected static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
        // peek waits without consuming the intent, so next can still take it.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    /**
     * Clicks the view and idles, so handlers posted by the click run before the test checks
     * anything.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void confirm() {
        // Clicks the positive button of the latest dialog, then idles so its handler runs.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
