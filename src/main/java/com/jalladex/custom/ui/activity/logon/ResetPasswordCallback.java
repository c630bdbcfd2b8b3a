/*
 * Processes the change-password reply for ResetPasswordActivity. Loading is hidden first; on
 * success the new session id from the reply is stored, a success toast is shown and the screen
 * closes.
 */
package com.jalladex.custom.ui.activity.logon;

import network.Http.Callback;
import network.Response;

import res.R;

import util.JsonUtils;

import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;

class ResetPasswordCallback implements Callback {

    final ResetPasswordActivity activity;

    ResetPasswordCallback(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        activity.dismissLoading();

        if (response.isSuccess()) {
            if (tag.equals("http://api.cinema.example/user/change-pd")) {
                // The session_id field of the reply is installed into the app session before the
                // screen closes.
                String sessionId = JsonUtils.getString(response.data, "session_id");
                AppContext.getInstance().session.setSessionId(sessionId);

                ToastUtils.show(activity, R.string.update_success);

                activity.finish();
            }
        } else {
            // Failures are passed to the shared handler as a toast. Other success tags are
            // ignored.
            activity.onRequestResult(BaseActivity.TYPE_TOAST, tag, response);
        }
    }

}
