/*
 * Lets the user change a password by giving the old one. When the complete button is pressed, the
 * three inputs are trimmed and checked in a fixed order, and the first failure stops with a toast.
 * Both passwords are then encrypted with PasswordUtils and sent through Api.resetPassword, and
 * ResetPasswordCallback handles the reply. Once created, the layouts, button and inputs are themed
 * through ColorUtils.
 */
package com.jalladex.custom.ui.activity.logon;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import network.Api;
import network.Http.Callback;

import res.R;

import tools.PasswordUtils;
import util.ToastUtils;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseActivity;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private View newPwdLayout;
    private View confirmPwdLayout;
    private View oldPwdLayout;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private TextView completeButton;

    /**
     * The callback holds this activity so it can dismiss loading and finish the screen.
     */
    private Callback requestCallback = new ResetPasswordCallback(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initViews() {
        oldPwdLayout = findViewById(R.id.reset_pwd_old_layout);
        newPwdLayout = findViewById(R.id.reset_pwd_new_layout);
        confirmPwdLayout = findViewById(R.id.reset_pwd_confirm_layout);

        oldPwdEdit = findViewById(R.id.reset_pwd_oldpwd);
        newPwdEdit = findViewById(R.id.reset_pwd_newpwd);
        confirmPwdEdit = findViewById(R.id.reset_pwd_confirm_pwd);

        completeButton = findViewById(R.id.reset_pwd_complete);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        // These calls use fields assigned in initViews, which must therefore have run first.
        ColorUtils.applyStyle(oldPwdLayout);
        ColorUtils.applyStyle(newPwdLayout);
        ColorUtils.applyStyle(confirmPwdLayout);
        ColorUtils.applyStyle(completeButton);

        oldPwdEdit.setTextColor(ColorUtils.getTextColor());
        newPwdEdit.setTextColor(ColorUtils.getTextColor());
        confirmPwdEdit.setTextColor(ColorUtils.getTextColor());
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.reset_pwd_title));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_pwd_complete) {
            String oldPassword = oldPwdEdit.getText().toString().trim();
            // The old password is only checked for emptiness; no length rule applies to it.
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtils.show(this, R.string.old_pwd_hint);
                return;
            }

            String newPassword = newPwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                ToastUtils.show(this, R.string.pwd_not_empty);
                return;
            }

            // Length is measured after trimming, and 6 to 20 characters pass: "abc12" (5) is too
            // short and a 21-character entry is too long.
            if (newPassword.length() < 6) {
                ToastUtils.show(this, R.string.pwd_too_short);
                return;
            }

            if (newPassword.length() > 20) {
                ToastUtils.show(this, R.string.pwd_too_long);
                return;
            }

            String confirmPassword = confirmPwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(confirmPassword)) {
                ToastUtils.show(this, R.string.confirm_not_empty);
                return;
            }

            // The confirmation is compared with the trimmed new password, so leading or trailing
            // spaces in either field cause no mismatch.
            if (!confirmPassword.equals(newPassword)) {
                ToastUtils.show(this, R.string.pwd_not_equal);
                return;
            }

            // Only the encrypted forms go into the request.
            String oldPwd = PasswordUtils.encrypt(oldPassword);
            String newPwd = PasswordUtils.encrypt(newPassword);

            // Loading is shown before the request, so the dismissLoading call in
            // ResetPasswordCallback has something to close.
            showDefaultLoading();

            Api.resetPassword(oldPwd, newPwd, requestCallback);
        }
    }

}
