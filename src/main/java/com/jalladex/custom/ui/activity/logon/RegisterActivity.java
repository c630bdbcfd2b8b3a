/*
 * Sign-up screen on the shared SMS-code form that adds a confirm-password box. After the base
 * checks pass, it requires the confirmation to match before sending the mobile, the code and the
 * encrypted password.
 */
package com.jalladex.custom.ui.activity.logon;

import android.widget.EditText;

import network.Api;

import res.R;

import tools.PasswordUtils;
import util.ToastUtils;

public class RegisterActivity extends SmsCodeActivity {

    String mobile;

    private EditText confirmEdit;

    public RegisterActivity() {
        countdownRunnable = new RegisterCountdown(this);
        callback = new RegisterCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        findForm(R.id.register_mobile, R.id.register_code, R.id.register_password,
                R.id.register_send_code, R.id.register_submit);
        confirmEdit = findViewById(R.id.register_confirm);
    }

    @Override
    protected void initListeners() {
        initForm(R.string.register_title);
    }

    @Override
    void submit(String phone, String code, String password) {
        String confirm = confirmEdit.getText().toString().trim();
        // The confirmation is trimmed and compared case-sensitively with the trimmed password, so
        // "abc123 " matches "abc123" but "Abc123" does not.
        if (confirm.isEmpty()) {
            ToastUtils.show(this, R.string.confirm_not_empty);
        } else if (!confirm.equals(password)) {
            ToastUtils.show(this, R.string.pwd_not_equal);
        } else {
            // The mobile is stored only when a request is actually sent.
            mobile = phone;
            showDefaultLoading();
            Api.register(phone, code, PasswordUtils.encrypt(password), callback);
        }
    }

}
