/*
 * Account screen that shows the session user's nickname and mobile, with entries to reset the
 * password and to log out. Logout goes through a confirmation dialog whose listener is this
 * activity. Only a confirm does anything, and it does so by broadcasting "USER_LOG_OUT".
 */
package com.jalladex.custom.ui.activity.logon;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import res.R;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtils;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, DialogUtils.DialogListener {

    private View logoutButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initViews() {
        logoutButton = findViewById(R.id.my_account_logout);
    }

    @Override
    protected void initData() {
        UserData user = AppContext.getInstance().session.user;
        // With no user in the session, the two fields keep their layout text.
        if (user != null) {
            ((TextView) findViewById(R.id.my_account_nickname)).setText(user.nickname);
            ((TextView) findViewById(R.id.my_account_mobile)).setText(user.mobile);
        }
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.my_account_title));
        ColorUtils.setButtonStyle(logoutButton);
        logoutButton.setOnClickListener(this);
        findViewById(R.id.my_account_reset_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_account_reset_pwd) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else if (v.getId() == R.id.my_account_logout) {
            // Dialog id 0 is passed back to the listener methods, which do not read it because
            // this screen shows only one dialog.
            DialogUtils.showDialog(this, 0, getString(R.string.warm_tip),
                    getString(R.string.my_account_logout_tip), 0, this);
        }
    }

    @Override
    public void onConfirm(int id) {
        // MainActivity logs out and opens the login screen; every open screen closes.
        postBroadcast("USER_LOG_OUT", 0, null);
    }

    /**
     * Cancel and neutral leave the user logged in, and nothing else happens.
     */
    @Override
    public void onCancel(int id) {
    }

    @Override
    public void onNeutral(int id) {
    }

}
