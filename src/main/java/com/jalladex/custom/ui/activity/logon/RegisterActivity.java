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
 * Registers a mobile number with an SMS code and a password. RegisterCallback handles the replies.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /** The mobile the registration was sent for; RegisterCallback stores the session against it. */
    String mobile;
    TextView sendCodeButton;
    View countdownView;
    Runnable countdownRunnable = new RegisterCountdown(this);
    int countdownSeconds;

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private View registerButton;

    private Callback callback = new RegisterCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        mobileEdit = (EditText) findViewById(R.id.register_mobile);
        codeEdit = (EditText) findViewById(R.id.register_code);
        passwordEdit = (EditText) findViewById(R.id.register_password);
        confirmEdit = (EditText) findViewById(R.id.register_confirm);
        sendCodeButton = (TextView) findViewById(R.id.register_send_code);
        countdownView = sendCodeButton;
        registerButton = findViewById(R.id.register_submit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.register_title));
        ColorUtils.styleSmallButton(sendCodeButton);
        ColorUtils.setButtonStyle(registerButton);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mobileEdit.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtils.show(this, R.string.mobile_not_empty);
            return;
        }
        if (!StringUtils.isValidMobile(phone)) {
            ToastUtils.show(this, R.string.mobile_error);
            return;
        }
        if (v.getId() == R.id.register_send_code) {
            showDefaultLoading();
            Api.sendMessage(phone, callback);
            return;
        }

        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirm = confirmEdit.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtils.show(this, R.string.account_code_empty);
        } else if (password.isEmpty()) {
            ToastUtils.show(this, R.string.pwd_not_empty);
        } else if (password.length() < 6) {
            ToastUtils.show(this, R.string.pwd_too_short);
        } else if (password.length() > 20) {
            ToastUtils.show(this, R.string.pwd_too_long);
        } else if (confirm.isEmpty()) {
            ToastUtils.show(this, R.string.confirm_not_empty);
        } else if (!confirm.equals(password)) {
            ToastUtils.show(this, R.string.pwd_not_equal);
        } else {
            mobile = phone;
            showDefaultLoading();
            Api.register(phone, code, PasswordUtils.encrypt(password), callback);
        }
    }

    @Override
    protected void onDestroy() {
        countdownView.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

}
