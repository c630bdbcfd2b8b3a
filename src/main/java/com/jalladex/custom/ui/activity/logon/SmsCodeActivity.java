/*
 * Shared base for forms that need an SMS code, a mobile and a password. Subclasses set
 * countdownRunnable and callback in their constructors, call findForm from initViews and initForm
 * from initListeners, and implement submit. Both the send-code button and the submit button land
 * in onClick. It checks the mobile first, then either requests a code or checks the rest of the
 * form.
 */
package com.jalladex.custom.ui.activity.logon;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import network.Api;
import network.Http.Callback;

import res.R;

import util.StringUtils;
import util.ToastUtils;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

abstract class SmsCodeActivity extends BaseActivity implements View.OnClickListener {

    TextView sendCodeButton;
    View countdownView;
    Runnable countdownRunnable;
    int countdownSeconds;
    Callback callback;

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private View submitButton;

    abstract void submit(String mobile, String code, String password);

    void findForm(int mobileId, int codeId, int passwordId, int sendCodeId, int submitId) {
        mobileEdit = findViewById(mobileId);
        codeEdit = findViewById(codeId);
        passwordEdit = findViewById(passwordId);
        sendCodeButton = findViewById(sendCodeId);
        // countdownView is the send-code button itself, and onDestroy removes the countdown
        // runnable from that view.
        countdownView = sendCodeButton;
        submitButton = findViewById(submitId);
    }

    void initForm(int titleId) {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(titleId));
        ColorUtils.styleSmallButton(sendCodeButton);
        ColorUtils.setButtonStyle(submitButton);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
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
        // Asking for a code needs only a valid mobile; the code and the password are checked only
        // on submit.
        if (v.getId() == sendCodeButton.getId()) {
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
            submit(mobile, code, password);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops a pending countdown step from touching the views after the
        // screen closes.
        countdownView.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

}
