/*
 * Keeps the signed-in user as JSON, plus a remembered account and a stored password hash, in the
 * shared preferences file. The mobile number is read back from the stored user, so it is null
 * until a user has been saved.
 */
package com.jalladex.custom.application;

import android.content.SharedPreferences;

import com.jalladex.custom.net.entity.UserData;

import util.JsonUtils;

public class UserStore {
    private final SharedPreferences preferences;

    UserStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getMobile() {
        UserData user = getUser();
        return user == null ? null : user.mobile;
    }

    public void saveUser(UserData user) {
        preferences.edit().putString("user", JsonUtils.toJson(user)).apply();
    }

    public UserData getUser() {
        return JsonUtils.fromJson(preferences.getString("user", null), UserData.class);
    }

    public String getAccount() {
        return preferences.getString("account", null);
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    public void saveAccount(String account) {
        preferences.edit().putString("account", account).apply();
    }

    public void savePassword(String md5Password) {
        preferences.edit().putString("password", md5Password).apply();
    }

    /**
     * Clears the account and password together, but only when the given account is the one
     * remembered. A null or different account leaves both in place.
     */
    public void removeAccount(String account) {
        if (account != null && account.equals(getAccount())) {
            preferences.edit().remove("account").remove("password").apply();
        }
    }
}
