/*
 * Handles replies to the login screen's two requests, choosing the action by tag. A successful
 * login decrypts the reply and passes it to AppContext.login. A successful user-info reply stores
 * the user, puts it in the session, broadcasts the change and opens home. A failed login shows or
 * hides the captcha and may toast the error, while a failed user-info request still opens home.
 */
package com.jalladex.custom.ui.activity.logon;

import android.text.TextUtils;
import android.view.View;

import network.Decryptor;
import network.Http.Callback;
import network.Response;

import util.ImageLoader;
import util.JsonUtils;
import util.Navigator;
import util.StringUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;

import java.net.URLDecoder;

class LogonCallback implements Callback {

    final LogonActivity activity;

    LogonCallback(LogonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Response response) {
        if (response.isSuccess()) {
            String body;

            if (tag.equals("http://api.cinema.example/user/login")) {
                activity.dismissLoading();

                body = Decryptor.decrypt(response.data);
                AppContext.getInstance().login(activity.account, body, activity.remember);

            } else if (tag.equals("http://api.cinema.example/user/user-info")) {
                activity.dismissLoading();

                body = JsonUtils.getString(response.data, "user_data");

                UserData userData = JsonUtils.fromJson(body, UserData.class);
                // The nickname is URL-decoded before saving, so the store and the session both
                // hold the decoded form.
                userData.nickname = URLDecoder.decode(userData.nickname);
                AppContext.getInstance().userStore.saveUser(userData);

                AppContext.getInstance().session.user = userData;
                // The broadcast goes out only after the session user is set, so receivers see the
                // new data.
                activity.postBroadcast("USER_DATA_CHANGE", 0, null);

                // The flag is false only when card_num parses to a positive number: "3" gives
                // false, while "" or "0" give true.
                if (StringUtils.isNotEmpty(userData.card_num) && StringUtils.toInt(userData.card_num) > 0) {
                    Navigator.openHome(activity, false);
                } else {
                    Navigator.openHome(activity, true);
                }

                activity.finish();
            }
        } else {
            activity.dismissLoading();

            if (tag.equals("http://api.cinema.example/user/login")) {
                if (!TextUtils.isEmpty(response.captchaUrl)) {
                    activity.captchaLayout.setVisibility(View.VISIBLE);
                    ImageLoader.display(response.captchaUrl, activity.captchaImage, 0);
                    // A fresh captcha image clears any text typed for the previous one.
                    activity.captchaEdit.setText("");
                } else {
                    activity.captchaLayout.setVisibility(View.GONE);
                }

                // suppressError hides the toast for one failure only, because it is reset to false
                // after every failed login.
                if (!activity.suppressError) {
                    activity.onRequestResult(BaseActivity.TYPE_TOAST, tag, response);
                }

                activity.suppressError = false;
            } else if (tag.equals("http://api.cinema.example/user/user-info")) {
                // The home flag is false here, and the login screen closes even though user data
                // was not loaded.
                Navigator.openHome(activity, false);
                activity.finish();
            }
        }
    }

}
