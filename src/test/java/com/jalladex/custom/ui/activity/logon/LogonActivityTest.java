package com.jalladex.custom.ui.activity.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.jalladex.custom.AppTestCase;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.card.BindCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import res.R;

import static com.jalladex.custom.application.AppContext.getInstance;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LogonActivityTest extends AppTestCase {
    static final String D = "13800000000", M = "13900000000", LONG = M + "1234567890",
            NEW = "123456,654321,654321,";

    @Test
    public void launcherOpensTheLoginScreenWithTheAppJoined() throws Exception {
        Intent launcher = getInstance().getPackageManager().getLaunchIntentForPackage("com.jalladex.custom");
        assertNotNull(launcher);
        LogonActivity activity = launch(LogonActivity.class, launcher);
        assertNotNull(activity.findViewById(R.id.logon_account));
        assertTrue(activity.getApplication() instanceof AppContext);
        assertNotNull(appStarted().appData.city);
    }

    @Test
    public void logInOpensHome() throws Exception {
        assertFalse(home(D, false).getIntent().getBooleanExtra("STATUS", true));
        assertEquals("影迷", getInstance().session.user.nickname);
    }

    static MainActivity home(String account, boolean remember) throws Exception {
        LogonActivity a = launch(LogonActivity.class, null);
        appStarted();
        type(a, R.id.logon_account, account);
        type(a, R.id.logon_password, "123456");
        ((CheckBox) a.findViewById(R.id.logon_remember)).setChecked(remember);
        click(a, R.id.logon_login);
        started(a);
        return next(a, MainActivity.class);
    }

    static void started(Activity a) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    // Each row: the fields' values, then the toast the button gives.
    static void check(Activity a, int button, int[] fields, String... rows) throws Exception {
        for (String row : rows) {
            String[] v = row.split(",", -1);
            for (int i = 0; i < fields.length; i++) {
                type(a, fields[i], v[i]);
            }
            ShadowToast.reset();
            click(a, button);
            idleUntil(() -> toast() != null);
            assertEquals(row, v[fields.length], toast());
        }
    }

    @Test
    public void rememberedAccountLogsInOnStart() throws Exception {
        home(D, true);
        LogonActivity a = launch(LogonActivity.class, null);
        assertTrue(a.suppressError);
        started(a);
    }

    @Test
    public void threeFailuresShowCaptcha() throws Exception {
        LogonActivity a = launch(LogonActivity.class, null);
        int[] f = {R.id.logon_account, R.id.logon_password};
        for (int i = 0; i < 3; i++) {
            assertFalse(a.captchaLayout.isShown());
            check(a, R.id.logon_login, f, D + ",111111,密码错误，请重新输入");
        }
        assertTrue(a.captchaLayout.isShown());
        check(a, R.id.logon_login, f, D + ",123456,请输入图片中的验证码");
        type(a, R.id.logon_captcha, server.captchaCode(D));
        click(a, R.id.logon_login);
        started(a);
    }

    @Test
    public void registerCountsDownAndOpensHome() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // exact seconds
        LogonActivity a = launch(LogonActivity.class, null);
        appStarted();
        click(a, R.id.logon_register);
        RegisterActivity r = next(a, RegisterActivity.class);
        check(r, R.id.register_send_code, new int[] {R.id.register_mobile}, M + ",验证码已发送");
        assertEquals("180秒后重发", text(r, R.id.register_send_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertFalse(r.sendCodeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(r.sendCodeButton.isEnabled());
        type(r, R.id.register_code, server.smsCode(M));
        type(r, R.id.register_password, "123456");
        type(r, R.id.register_confirm, "123456");
        click(r, R.id.register_submit);
        idleUntil(a::isFinishing);
        next(next(r, MainActivity.class), BindCardActivity.class); // STATUS true: no card yet
        assertEquals(M, getInstance().session.user.mobile);
        assertTrue(home(M, false).getIntent().getBooleanExtra("STATUS", false));
    }

    @Test
    public void forgotPasswordFillsIt() throws Exception {
        LogonActivity a = launch(LogonActivity.class, null);
        getInstance().userStore.saveAccount(D);
        click(a, R.id.logon_forget);
        Intent req = shadowOf(a).getNextStartedActivity();
        ForgetPasswordActivity f = launch(ForgetPasswordActivity.class, req);
        check(f, R.id.forget_pwd_send_code, new int[] {R.id.forget_pwd_mobile}, D + ",验证码已发送");
        check(f, R.id.forget_pwd_submit, new int[] {R.id.forget_pwd_code, R.id.forget_pwd_password},
                server.smsCode(D) + ",654321,修改成功");
        shadowOf(a).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals("654321", text(a, R.id.logon_password));
        assertNull(getInstance().userStore.getAccount());
    }

    @Test
    public void formsRejectBadFields() throws Exception {
        check(launch(LogonActivity.class, null), R.id.logon_login,
                new int[] {R.id.logon_account, R.id.logon_password}, ",,手机号不能为空", "1,,密码不能为空");
        check(launch(RegisterActivity.class, null), R.id.register_submit, new int[] {R.id.register_mobile,
                R.id.register_code, R.id.register_password, R.id.register_confirm}, ",,,,手机号不能为空",
                "123,,,,手机号格式不正确", M + ",,,,验证码不能为空", M + ",1,,,密码不能为空", M + ",1,12345,,密码不能少于6位",
                M + ",1," + LONG + ",,密码不能超过20位", M + ",1,123456,,确认密码不能为空", M + ",1,123456,12345,两次输入的密码不一致");
        check(launch(ForgetPasswordActivity.class, null), R.id.forget_pwd_submit, new int[] {
                R.id.forget_pwd_mobile, R.id.forget_pwd_code, R.id.forget_pwd_password}, ",,,手机号不能为空",
                "123,,,手机号格式不正确", M + ",,,验证码不能为空", M + ",1,,密码不能为空", M + ",1,12345,密码不能少于6位",
                M + ",1," + LONG + ",密码不能超过20位");
    }

    static final int[] RESET = {R.id.reset_pwd_oldpwd, R.id.reset_pwd_newpwd, R.id.reset_pwd_confirm_pwd};

    static void logsOut(MainActivity home) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(home);
        assertFalse(next(home, LogonActivity.class).getIntent().getBooleanExtra("AUTO_LOGIN", true));
        assertNull(getInstance().session.getSessionId());
    }

    @Test
    public void myAccountResetsAndLogsOut() throws Exception {
        MainActivity home = home(D, false);
        click(home, R.id.side_menu_my_account);
        MyAccountActivity my = next(home, MyAccountActivity.class);
        assertEquals("影迷", text(my, R.id.my_account_nickname));
        assertEquals(D, text(my, R.id.my_account_mobile));
        click(my, R.id.my_account_reset_pwd);
        ResetPasswordActivity r = next(my, ResetPasswordActivity.class);
        String session = getInstance().session.getSessionId();
        check(r, R.id.reset_pwd_complete, RESET, ",1,1,请输入原密码", "1,,,密码不能为空", "1,12345,,密码不能少于6位",
                "1," + LONG + ",,密码不能超过20位", "1,123456,,确认密码不能为空", "1,123456,12345,两次输入的密码不一致",
                "1,654321,654321,原密码错误", NEW + "修改成功");
        assertTrue(r.isFinishing());
        assertNotEquals(session, getInstance().session.getSessionId());
        click(my, R.id.my_account_logout);
        logsOut(home);
        assertTrue(my.isFinishing());
    }

    @Test
    public void expiredLoginLogsOut() throws Exception {
        ResetPasswordActivity r = launch(ResetPasswordActivity.class, null);
        check(r, R.id.reset_pwd_complete, RESET, NEW + "登录已过期");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        logIn();
        MainActivity home = launch(MainActivity.class, null);
        server.reset();
        check(r, R.id.reset_pwd_complete, RESET, NEW + "登录已过期");
        logsOut(home);
    }
}
