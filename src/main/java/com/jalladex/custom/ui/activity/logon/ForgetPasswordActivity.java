package com.jalladex.custom.ui.activity.logon;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import network.Api;
import network.Http.Callback;

import res.R;

import tools.PasswordUtils;
import util.StringUtils;
import util.ToastUtils;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

/**
 * Sets a new password for a mobile with an SMS code. ForgetPasswordCallback returns the plain new
 * password to the login screen as "NEW_PWD".
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /** The mobile (the login account) and the plain new password of the last request. */
    String account;
    String newPassword;
    TextView sendCodeButton;
    View countdownView;
    Runnable countdownRunnable = new ForgetPasswordCountdown(this);
    int countdownSeconds;

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private View submitButton;

    private Callback callback = new ForgetPasswordCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        mobileEdit = (EditText) findViewById(R.id.forget_pwd_mobile);
        codeEdit = (EditText) findViewById(R.id.forget_pwd_code);
        passwordEdit = (EditText) findViewById(R.id.forget_pwd_password);
        sendCodeButton = (TextView) findViewById(R.id.forget_pwd_send_code);
        countdownView = sendCodeButton;
        submitButton = findViewById(R.id.forget_pwd_submit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.forget_pwd_title));
        ColorUtils.styleSmallButton(sendCodeButton);
        ColorUtils.setButtonStyle(submitButton);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileEdit.getText().toString().trim();
        if (mobile.isEmpty()) {
            ToastUtils.show(this, R.string.mobile_not_empty);
            return;
        }
        if (!StringUtils.isValidMobile(mobile)) {
            ToastUtils.show(this, R.string.mobile_error);
            return;
        }
        if (v.getId() == R.id.forget_pwd_send_code) {
            showDefaultLoading();
            Api.sendMessage(mobile, callback);
            return;
        }

        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtils.show(this, R.string.account_code_empty);
        } else if (password.isEmpty()) {
            ToastUtils.show(this, R.string.pwd_not_empty);
        } else if (password.length() < 6) {
            ToastUtils.show(this, R.string.pwd_too_short);
        } else if (password.length() > 20) {
            ToastUtils.show(this, R.string.pwd_too_long);
        } else {
            account = mobile;
            newPassword = password;
            showDefaultLoading();
            Api.forgetPassword(mobile, code, PasswordUtils.encrypt(password), callback);
        }
    }

    @Override
    protected void onDestroy() {
        countdownView.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

}
