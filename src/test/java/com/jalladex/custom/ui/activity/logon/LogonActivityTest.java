/*
 * Exercises login, registration, password recovery and password reset against the test server.
 * Account D logs in with password 123456, and M is the mobile used for registration. check() is
 * the shared driver: each row holds comma-separated field values followed by the toast expected
 * after the button is pressed, so a single call walks one form through many validation cases in
 * order. home() logs in and returns the MainActivity that opens; logsOut() confirms the logout
 * dialog and checks that auto login is off and the session id is cleared. Tests depend on
 * server-side state such as failure counts, sent codes and sessions.
 */
package com.jalladex.custom.ui.activity.logon;

import android.app.Activity;
import android.widget.CheckBox;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.card.BindCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.jalladex.custom.application.AppContext.getInstance;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static res.R.id.*;

public class LogonActivityTest extends AppTestCase {
    /**
     * LONG is 11 + 10 = 21 digits, one more than the 20-character password limit; NEW holds old,
     * new and confirm passwords with a trailing comma, so an expected toast can be appended as the
     * last value.
     */
    static final String D = "13800000000", M = "13900000000", LONG = M + "1234567890",
            NEW = "123456,654321,654321,";

    @Test
    public void launcherOpensTheLoginScreenWithTheAppJoined() throws Exception {
        var launcher = getInstance().getPackageManager().getLaunchIntentForPackage("com.jalladex.custom");
        assertNotNull(launcher);
        var activity = launch(LogonActivity.class, launcher);
        assertNotNull(activity.findViewById(logon_account));
        assertTrue(activity.getApplication() instanceof AppContext);
        // The package's launch intent must resolve and start the login screen under AppContext,
        // and a started app has a city in its data.
        assertNotNull(appStarted().appData.city);
    }

    @Test
    public void logInOpensHome() throws Exception {
        assertFalse(home(D, false).getIntent().getBooleanExtra("STATUS", true));
        assertEquals("影迷", getInstance().session.user.nickname);
    }

    @Test
    public void logInAfterAFailedCinemaListWaitsForIt() throws Exception {
        // With appData.cinema cleared, login must still land on a home screen titled with the
        // cinema.
        appStarted().appData.cinema = null;
        var a = launch(LogonActivity.class, null);
        type(a, logon_account, D);
        type(a, logon_password, "123456");
        click(a, logon_login);
        assertEquals("星光影城(国贸店)", text(opened(a, MainActivity.class), main_nav_title));
    }

    /**
     * The remember checkbox is set each time from the argument, so callers decide whether the next
     * launch logs in by itself.
     */
    static MainActivity home(String account, boolean remember) throws Exception {
        var a = launch(LogonActivity.class, null);
        appStarted();
        type(a, logon_account, account);
        type(a, logon_password, "123456");
        a.<CheckBox>findViewById(logon_remember).setChecked(remember);
        click(a, logon_login);
        return opened(a, MainActivity.class);
    }

    static void check(Activity a, int button, int[] fields, String... rows) throws Exception {
        for (String row : rows) {
            // The limit -1 keeps empty strings, so ",,X" gives ["", "", "X"]; v[fields.length] is
            // the expected toast, and the whole row serves as the assertion message.
            String[] v = row.split(",", -1);
            for (int i = 0; i < fields.length; i++) {
                type(a, fields[i], v[i]);
            }
            // Resetting toasts before the click makes the wait below see this row's toast rather
            // than the one from the previous row.
            ShadowToast.reset();
            click(a, button);
            idleUntil(() -> toast() != null);
            assertEquals(row, v[fields.length], toast());
        }
    }

    @Test
    public void rememberedAccountLogsInOnStart() throws Exception {
        home(D, true);
        var a = launch(LogonActivity.class, null);
        // With the account remembered, a fresh login screen logs in by itself with suppressError
        // set and opens home.
        assertTrue(a.suppressError);
        opened(a, MainActivity.class);
    }

    @Test
    public void threeFailuresShowCaptcha() throws Exception {
        var a = launch(LogonActivity.class, null);
        int[] f = {logon_account, logon_password};
        // Each of the first three wrong passwords toasts with the captcha still hidden; after the
        // third it shows, the right password alone then asks for the captcha, and the server's
        // code lets the login through.
        for (int i = 0; i < 3; i++) {
            assertFalse(a.captchaLayout.isShown());
            check(a, logon_login, f, D + ",111111,密码错误，请重新输入");
        }
        assertTrue(a.captchaLayout.isShown());
        check(a, logon_login, f, D + ",123456,请输入图片中的验证码");
        type(a, logon_captcha, server.captchaCode(D));
        click(a, logon_login);
        opened(a, MainActivity.class);
    }

    @Test
    public void registerCountsDownAndOpensHome() throws Exception {
        // A zero frame delay lets Choreographer frames run without waiting between idle steps.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        var a = launch(LogonActivity.class, null);
        appStarted();
        click(a, logon_register);
        var r = next(a, RegisterActivity.class);
        check(r, register_send_code, new int[] {register_mobile}, M + ",验证码已发送");
        // The countdown starts at 180; after 179 idle steps the button is still disabled and one
        // more enables it.
        assertEquals("180秒后重发", text(r, register_send_code));
        idle(179);
        assertFalse(r.sendCodeButton.isEnabled());
        idle(1);
        assertTrue(r.sendCodeButton.isEnabled());
        type(r, register_code, server.smsCode(M));
        type(r, register_password, "123456");
        type(r, register_confirm, "123456");
        click(r, register_submit);
        idleUntil(a::isFinishing);
        // Registration opens home, which in turn opens BindCardActivity.
        next(next(r, MainActivity.class), BindCardActivity.class);
        assertEquals(M, getInstance().session.user.mobile);
        assertTrue(home(M, false).getIntent().getBooleanExtra("STATUS", false));
    }

    @Test
    public void forgotPasswordFillsIt() throws Exception {
        var a = launch(LogonActivity.class, null);
        // The saved account D is used by the forgot-password screen; after a successful change the
        // login screen gets the new password and the saved account is cleared.
        getInstance().userStore.saveAccount(D);
        click(a, logon_forget);
        var req = shadowOf(a).getNextStartedActivity();
        var f = launch(ForgetPasswordActivity.class, req);
        check(f, forget_pwd_send_code, new int[] {forget_pwd_mobile}, D + ",验证码已发送");
        check(f, forget_pwd_submit, new int[] {forget_pwd_code, forget_pwd_password},
                server.smsCode(D) + ",654321,修改成功");
        // Passes ForgetPasswordActivity's result code and intent back to the login screen for the
        // same request intent, as a real return would.
        shadowOf(a).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals("654321", text(a, logon_password));
        assertNull(getInstance().userStore.getAccount());
    }

    @Test
    public void formsRejectBadFields() throws Exception {
        // Each row fills only the fields up to the first bad one, so the rows follow the order of
        // the checks: mobile empty, format, code, password empty, under 6, over 20 (LONG), confirm
        // empty, mismatch.
        check(launch(LogonActivity.class, null), logon_login,
                new int[] {logon_account, logon_password}, ",,手机号不能为空", "1,,密码不能为空");
        check(launch(RegisterActivity.class, null), register_submit, new int[] {register_mobile,
                register_code, register_password, register_confirm}, ",,,,手机号不能为空",
                "123,,,,手机号格式不正确", M + ",,,,验证码不能为空", M + ",1,,,密码不能为空", M + ",1,12345,,密码不能少于6位",
                M + ",1," + LONG + ",,密码不能超过20位", M + ",1,123456,,确认密码不能为空", M + ",1,123456,12345,两次输入的密码不一致");
        check(launch(ForgetPasswordActivity.class, null), forget_pwd_submit, new int[] {
                forget_pwd_mobile, forget_pwd_code, forget_pwd_password}, ",,,手机号不能为空",
                "123,,,手机号格式不正确", M + ",,,验证码不能为空", M + ",1,,密码不能为空", M + ",1,12345,密码不能少于6位",
                M + ",1," + LONG + ",密码不能超过20位");
    }

    static final int[] RESET = {reset_pwd_oldpwd, reset_pwd_newpwd, reset_pwd_confirm_pwd};

    static void logsOut(MainActivity home) throws Exception {
        confirm();
        assertFalse(opened(home, LogonActivity.class).getIntent().getBooleanExtra("AUTO_LOGIN", true));
        assertNull(getInstance().session.getSessionId());
    }

    @Test
    public void myAccountResetsAndLogsOut() throws Exception {
        var home = home(D, false);
        click(home, side_menu_my_account);
        var my = next(home, MyAccountActivity.class);
        assertEquals("影迷", text(my, my_account_nickname));
        assertEquals(D, text(my, my_account_mobile));
        click(my, my_account_reset_pwd);
        var r = next(my, ResetPasswordActivity.class);
        var session = getInstance().session.getSessionId();
        // Checks run in order: empty old password first, then new password empty, too short, too
        // long, confirm empty and mismatch, then a wrong old password, and finally success with
        // NEW, which also changes the session id.
        check(r, reset_pwd_complete, RESET, ",1,1,请输入原密码", "1,,,密码不能为空", "1,12345,,密码不能少于6位",
                "1," + LONG + ",,密码不能超过20位", "1,123456,,确认密码不能为空", "1,123456,12345,两次输入的密码不一致",
                "1,654321,654321,原密码错误", NEW + "修改成功");
        assertTrue(r.isFinishing());
        assertNotEquals(session, getInstance().session.getSessionId());
        click(my, my_account_logout);
        logsOut(home);
        assertTrue(my.isFinishing());
    }

    @Test
    public void expiredLoginLogsOut() throws Exception {
        var r = launch(ResetPasswordActivity.class, null);
        // Without a login the reset toasts expiry and shows no dialog; once logged in with home
        // open, the same request after server.reset() reports expiry again and leads to the logout
        // dialog confirmed in logsOut.
        check(r, reset_pwd_complete, RESET, NEW + "登录已过期");
        assertFalse(dialog().isShowing());
        logIn();
        var home = launch(MainActivity.class, null);
        server.reset();
        check(r, reset_pwd_complete, RESET, NEW + "登录已过期");
        logsOut(home);
    }
}
