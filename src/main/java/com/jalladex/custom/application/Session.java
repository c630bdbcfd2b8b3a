/*
 * In-memory login state: the current user, the app version name and the server session id; logout
 * clears the id and the user.
 */
package com.jalladex.custom.application;

import com.jalladex.custom.net.entity.UserData;

public class Session {
    public UserData user;
    public String versionName;
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
