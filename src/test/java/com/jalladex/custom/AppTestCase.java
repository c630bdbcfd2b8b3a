package com.jalladex.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import network.Api;
import network.Decryptor;
import network.Http;
import network.Response;
import stubs.CinemaServer;
import tools.PasswordUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the cinema server from stubs/, started once in-process on a
 * free port; its state is seeded afresh after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static CinemaServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = CinemaServer.start(0);
            System.setProperty("cinema.server", server.baseUrl());
        }
    }

    @After
    public void resetServer() throws Exception {
        // requests still on their way come back to this test's screens, not the next test's
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.reset();
        // the screens of a test stay registered with the one LocalBroadcastManager of the JVM
        Object manager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        for (String name : new String[]{"mReceivers", "mActions"}) {
            Field field = LocalBroadcastManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(manager)).clear();
        }
    }

    /** Runs the main looper, where the workers' replies arrive, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the app's start requests: the city and cinema. */
    protected static AppContext appStarted() throws Exception {
        final AppContext app = AppContext.getInstance();
        idleUntil(() -> app.appData.cinema != null);
        return app;
    }

    /** Logs the demo account in through the app's own login request. */
    protected static void logIn() throws Exception {
        appStarted();
        final Response[] reply = new Response[1];
        Api.login("13800000000", PasswordUtils.encrypt("123456"), "", new Http.Callback() {
            @Override
            public void onResult(String tag, Response response) {
                reply[0] = response;
            }
        });
        idleUntil(() -> reply[0] != null);
        AppContext.getInstance().login("13800000000", Decryptor.decrypt(reply[0].data), false);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the given one started next, built and set up as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
}
