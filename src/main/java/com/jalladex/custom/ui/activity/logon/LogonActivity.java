/*
 * Login screen. On start it fills in the remembered account and, unless the intent turns auto
 * login off, logs straight in with the stored password. Otherwise the user types an account, a
 * password and, when the captcha row is shown, a captcha. Every request, including the user-info
 * fetch after a "USER_LOG_IN" broadcast, reports to one LogonCallback that holds this activity.
 * The screen also closes itself when registration finishes and ignores logout broadcasts.
 */
package com.jalladex.custom.ui.activity.logon;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import network.Api;
import network.Http.Callback;

import res.R;

import tools.PasswordUtils;
import util.Navigator;
import util.StringUtils;
import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

public class LogonActivity extends BaseActivity implements View.OnClickListener {

    String account;
    boolean remember;
    View captchaLayout;
    ImageView captchaImage;
    EditText captchaEdit;
    boolean suppressError;

    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox rememberBox;
    private View loginButton;

    private Callback callback = new LogonCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logon;
    }

    @Override
    protected void initViews() {
        accountEdit = findViewById(R.id.logon_account);
        passwordEdit = findViewById(R.id.logon_password);
        rememberBox = findViewById(R.id.logon_remember);
        captchaLayout = findViewById(R.id.logon_captcha_layout);
        captchaImage = findViewById(R.id.logon_captcha_image);
        captchaEdit = findViewById(R.id.logon_captcha);
        loginButton = findViewById(R.id.logon_login);
    }

    @Override
    protected void initData() {
        String savedAccount = AppContext.getInstance().userStore.getAccount();
        String savedPassword = AppContext.getInstance().userStore.getPassword();
        if (StringUtils.isNotEmpty(savedAccount)) {
            accountEdit.setText(savedAccount);
            rememberBox.setChecked(true);
        }
        // The remembered password is already the MD5 text, so it is sent as it is.
        if (getIntent().getBooleanExtra("AUTO_LOGIN", true) && StringUtils.isNotEmpty(savedAccount)
                && StringUtils.isNotEmpty(savedPassword)) {
            // Set only on the automatic login path; a typed login leaves it unchanged.
            suppressError = true;
            login(savedAccount, savedPassword, "", true);
        }
    }

    @Override
    protected void initListeners() {
        navBar.setTitle(getString(R.string.logon_title));
        ColorUtils.setButtonStyle(loginButton);
        loginButton.setOnClickListener(this);
        findViewById(R.id.logon_register).setOnClickListener(this);
        findViewById(R.id.logon_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.logon_register) {
            Navigator.openRegister(this);
        } else if (id == R.id.logon_forget) {
            Navigator.openForgetPassword(this, 1);
        } else if (id == R.id.logon_login) {
            String name = accountEdit.getText().toString().trim();
            String plain = passwordEdit.getText().toString().trim();
            // The captcha is required only while its row is visible; otherwise an empty captcha is
            // sent.
            boolean needCaptcha = captchaLayout.getVisibility() == View.VISIBLE;
            String captcha = needCaptcha ? captchaEdit.getText().toString().trim() : "";
            // The checks run in order, so an empty account is reported before an empty password,
            // and a missing captcha is checked last.
            if (name.isEmpty()) {
                ToastUtils.show(this, R.string.mobile_not_empty);
            } else if (plain.isEmpty()) {
                ToastUtils.show(this, R.string.pwd_not_empty);
            } else if (needCaptcha && captcha.isEmpty()) {
                ToastUtils.show(this, R.string.account_captcha_empty);
            } else {
                // A typed password is encrypted before login, while the automatic path passes the
                // stored value unchanged.
                login(name, PasswordUtils.encrypt(plain), captcha, rememberBox.isChecked());
            }
        }
    }

    private void login(String name, String password, String captcha, boolean remember) {
        account = name;
        this.remember = remember;
        // With remember on, the encrypted password is stored for the next auto login; with it off,
        // the stored entry for this account is removed.
        if (remember) {
            AppContext.getInstance().userStore.savePassword(password);
        } else {
            AppContext.getInstance().userStore.removeAccount(name);
        }
        showDefaultLoading();
        Api.login(name, password, captcha, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to open the forget-password screen, whose "NEW_PWD" extra
        // fills the password box.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            passwordEdit.setText(data.getStringExtra("NEW_PWD"));
        }
    }

    @Override
    protected void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
        filter.addAction("USER_LOG_IN");
        filter.addAction("REGISTER_FINISHED");
    }

    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle data) {
        // After another screen reports a login, the user info is fetched with the same callback
        // that a normal login uses.
        if (action.equals("USER_LOG_IN")) {
            showDefaultLoading();
            Api.getUserInfo(callback);
        } else if (action.equals("REGISTER_FINISHED")) {
            finish();
        } else if (!action.equals("USER_LOG_OUT")) {
            // A logout opens this screen, so it must not close it.
            super.onBroadcastReceived(action, fromId, data);
        }
    }

}
