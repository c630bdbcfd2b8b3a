/*
 * Handles replies to the registration screen's requests after hiding the loading indicator. A
 * successful registration decrypts the reply, registers the mobile with AppContext, broadcasts
 * REGISTER_FINISHED and opens home. A successful code request starts the 180-second resend
 * countdown run by RegisterCountdown. Failures go to the shared toast handler.
 */
package com.jalladex.custom.ui.activity.logon;

import network.Decryptor;
import network.Http.Callback;
import network.Response;

import res.R;

import util.Navigator;

import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;

class RegisterCallback implements Callback {

    final RegisterActivity activity;

    RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();

        if (response.isSuccess()) {
            if (tag.equals("http://api.cinema.example/user/reg")) {
                String body = Decryptor.decrypt(response.data);
                AppContext.getInstance().register(activity.mobile, body);

                // The broadcast is posted before home opens and this activity finishes.
                activity.postBroadcast("REGISTER_FINISHED", 0, null);
                Navigator.openHome(activity, true);
                activity.finish();

            } else if (tag.equals("http://api.cinema.example/user/send-message")) {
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
