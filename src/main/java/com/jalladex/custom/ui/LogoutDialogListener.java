/*
 * Reacts to the dialog from showLoginExpiredDialog: confirm broadcasts USER_LOG_OUT with from-id 0
 * and no data, which BaseActivity.onBroadcastReceived answers by calling finish(), while cancel
 * and neutral do nothing.
 */
package com.jalladex.custom.ui;

import com.jalladex.custom.application.AppContext;

class LogoutDialogListener implements DialogUtils.DialogListener {
    final BaseActivity activity;

    LogoutDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(int which) {

    }

    @Override
    public void onNeutral(int which) {

    }

    @Override
    public void onConfirm(int which) {
        AppContext.getInstance().getBroadcastManager().send("USER_LOG_OUT", 0, null);
    }
}
