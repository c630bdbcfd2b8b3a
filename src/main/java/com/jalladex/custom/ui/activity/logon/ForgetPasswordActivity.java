/*
 * Password reset screen built on the shared SMS-code form. It binds its own view ids and title,
 * and once the form is valid it sends the mobile, the code and the encrypted new password.
 */
package com.jalladex.custom.ui.activity.logon;

import network.Api;

import res.R;

import tools.PasswordUtils;

public class ForgetPasswordActivity extends SmsCodeActivity {

    String account;
    String newPassword;

    /**
     * Both are set in the constructor, before onCreate, so they exist before any click or
     * onDestroy needs them.
     */
    public ForgetPasswordActivity() {
        countdownRunnable = new ForgetPasswordCountdown(this);
        callback = new ForgetPasswordCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        findForm(R.id.forget_pwd_mobile, R.id.forget_pwd_code, R.id.forget_pwd_password,
                R.id.forget_pwd_send_code, R.id.forget_pwd_submit);
    }

    @Override
    protected void initListeners() {
        initForm(R.string.forget_pwd_title);
    }

    @Override
    void submit(String mobile, String code, String password) {
        account = mobile;
        // The plain new password is kept here; only the request receives the encrypted form.
        newPassword = password;
        showDefaultLoading();
        Api.forgetPassword(mobile, code, PasswordUtils.encrypt(password), callback);
    }

}
