package com.jalladex.custom.ui.activity.logon;

import android.content.Intent;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.MainActivity;

import org.junit.Test;

import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogonActivityTest extends AppTestCase {

    @Test
    public void launcherOpensTheLoginScreenWithTheAppJoined() throws Exception {
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalladex.custom");
        assertNotNull(launcher);
        LogonActivity activity = launch(LogonActivity.class, launcher);
        assertNotNull(activity.findViewById(R.id.logon_account));
        assertTrue(activity.getApplication() instanceof AppContext);
        assertNotNull(appStarted().appData.city);
    }

    @Test
    public void logInOpensHome() throws Exception {
        LogonActivity activity = launch(LogonActivity.class, new Intent());
        appStarted();
        type(activity, R.id.logon_account, "13800000000");
        type(activity, R.id.logon_password, "123456");
        click(activity, R.id.logon_login);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("影迷", AppContext.getInstance().session.user.nickname);
    }
}
