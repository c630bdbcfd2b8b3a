/*
 * Handles replies to the forgot-password screen's requests, choosing the action by request tag. A
 * successful password change or reset hands the new password back to the caller, drops the stored
 * account and closes the screen. A successful code request starts the resend countdown, which
 * ForgetPasswordCountdown runs through the activity's shared countdown fields. Any failure goes to
 * the activity's shared toast handler.
 */
package com.jalladex.custom.ui.activity.logon;

import android.app.Activity;
import android.content.Intent;

import network.Http.Callback;
import network.Response;

import res.R;

import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;

class ForgetPasswordCallback implements Callback {

    final ForgetPasswordActivity activity;

    ForgetPasswordCallback(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        // Loading is hidden first, so it clears for every outcome, including failures and
        // unmatched tags.
        activity.dismissLoading();

        if (response.isSuccess()) {
            if (tag.equals("http://api.cinema.example/user/change-pd")
                    || tag.equals("http://api.cinema.example/user/forget-pd")) {
                ToastUtils.show(activity, R.string.update_success);

                Intent intent = new Intent();
                // The caller receives the new password under NEW_PWD, together with RESULT_OK.
                intent.putExtra("NEW_PWD", activity.newPassword);
                activity.setResult(Activity.RESULT_OK, intent);

                AppContext.getInstance().userStore.removeAccount(activity.account);

                activity.finish();

            } else if (tag.equals("http://api.cinema.example/user/send-message")) {
                // The count must be set before the runnable is posted, because the first run reads
                // it straight away.
                activity.countdownSeconds = 180;
                activity.sendCodeButton.setEnabled(false);
                activity.countdownView.post(activity.countdownRunnable);

                ToastUtils.show(activity.getBaseContext(), R.string.code_send);
            }
        } else {
            activity.onRequestResult(BaseActivity.TYPE_TOAST, tag, response);
        }
    }

}
