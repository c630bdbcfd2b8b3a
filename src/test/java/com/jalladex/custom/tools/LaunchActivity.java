package com.jalladex.custom.tools;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CinemaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the cinema server stand-in from stubs/ on 127.0.0.1, points the app at it (cinema.server) and
 * launches one activity (LogonActivity unless -Dactivity=...) under Robolectric, printing its view tree.
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.jalladex.custom.tools.LaunchActivity
 */
public class LaunchActivity {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) System.setProperty("activity", args[0]);
        CinemaServer server = CinemaServer.start(0);
        System.setProperty("cinema.server", server.baseUrl());
        System.out.println("cinema server at " + server.baseUrl());
        Result result = new JUnitCore().run(Request.aClass(Launch.class));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "launched OK" : "launch FAILED");
        server.stop();
        // Robolectric's main thread is not a daemon: without exit the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            String name = System.getProperty("activity", "com.jalladex.custom.ui.activity.logon.LogonActivity");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // let the start requests (cinemas, update, adverts) come back
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            dump(activity.getWindow().getDecorView(), "");
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String id = "";
            try {
                id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (RuntimeException e) {
                // an id made in code has no resource name
            }
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
