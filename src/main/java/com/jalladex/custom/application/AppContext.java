/*
 * Application object that owns app-wide state: stored preferences and user data, the current
 * session, the chosen city, cinema and adverts, and the network flag. On start it loads the saved
 * city and cinema, then fetches either the cinema list or the adverts, and it always checks for an
 * update. Replies arrive in onResult, keyed by request tag. Changes are announced through local
 * broadcasts such as INIT_FINISHED, ADVERT_CHANGED, USER_LOG_IN and NETWORK_CHANGED, and a login
 * is held back until a cinema is known.
 */
package com.jalladex.custom.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CityData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.UserData;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import app.context.ContextUtils;
import broadcast.BroadcastManager;
import network.Api;
import network.Http;
import network.Response;
import util.ImageLoader;
import util.JsonUtils;
import util.StringUtils;

public class AppContext extends Application implements Http.Callback {
    private static AppContext instance;

    public AppData appData;
    public Preferences preferences;
    public Session session;
    public UserStore userStore;
    public ClientUpdateInfo updateInfo;
    public MemoryCache imageCache;
    public boolean networkAvailable;
    private BroadcastManager broadcastManager;
    /**
     * True while a login is waiting for the cinema list; the list reply clears it and sends
     * USER_LOG_IN.
     */
    private boolean loginHeld;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached later in startup can already call getInstance.
        instance = this;
        preferences = new Preferences(getSharedPreferences("cinema", MODE_PRIVATE));
        // Uses the same preferences file as Preferences; the two keep separate keys.
        userStore = new UserStore(getSharedPreferences("cinema", MODE_PRIVATE));
        session = new Session();
        session.versionName = ContextUtils.lookupFromContext(this);
        broadcastManager = new BroadcastManager(this);
        ImageLoader.init(this);
        imageCache = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache();

        updateNetworkState();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState();
                // Each connectivity change retries the cinema list while no cinema has been
                // chosen.
                if (appData.cinema == null) {
                    Api.getCinemas(AppContext.this);
                }
                broadcastManager.send("NETWORK_CHANGED", 0, null);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        appData = new AppData();
        appData.city = preferences.getCity();
        appData.cinema = preferences.getCinema();
        // Both must be stored to skip the list. Otherwise the first usable cinema is picked when
        // the list arrives.
        if (appData.city == null || appData.cinema == null) {
            Api.getCinemas(this);
        } else {
            Api.getAdverts(appData.cinema.id, this);
        }
        Api.checkUpdate(this);
    }

    private void updateNetworkState() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkAvailable = info != null && info.isConnected();
    }

    @Override
    public void onResult(String tag, Response response) {
        if (tag.equals("http://app.cinema.example/app/update")) {
            // INIT_FINISHED follows every update reply, whether the check succeeded or failed.
            if (response.isSuccess()) {
                updateInfo = JsonUtils.fromJson(response.data, ClientUpdateInfo.class);
            }
            broadcastManager.send("INIT_FINISHED", 0, null);
        } else if (!response.isSuccess()) {
            return;
        } else if (tag.equals("http://api.cinema.example/cinema/list")) {
            CityData[] cities = JsonUtils.fromJson(response.data, CityData[].class);
            // The first city with at least one cinema wins, and its first cinema becomes current.
            // If no city qualifies, nothing changes and a held login stays held.
            for (CityData city : cities == null ? new CityData[0] : cities) {
                if (city.cinemas != null && !city.cinemas.isEmpty()) {
                    appData.city = city;
                    appData.cinema = city.cinemas.get(0);
                    preferences.setCity(city);
                    preferences.setCinema(appData.cinema);
                    Api.getAdverts(appData.cinema.id, this);
                    if (loginHeld) {
                        loginHeld = false;
                        broadcastManager.send("USER_LOG_IN", 0, null);
                    }
                    break;
                }
            }
        } else if (tag.equals("http://app.cinema.example/app/advert")) {
            Advert[] adverts = JsonUtils.fromJson(JsonUtils.getString(response.data, "adverts"), Advert[].class);
            // A new list object replaces the old one, so an advert pager built earlier sees it
            // only after setAdverts.
            appData.adverts = adverts == null ? new ArrayList<Advert>() : new ArrayList<>(Arrays.asList(adverts));
            preferences.setPopupImageUrl(JsonUtils.getString(response.data, "popup_image"));
            broadcastManager.send("ADVERT_CHANGED", 0, null);
        }
    }

    public BroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public void login(String account, String body, boolean remember) {
        // body is the JSON login reply, and its session_id becomes the current session.
        session.setSessionId(JsonUtils.getString(body, "session_id"));
        if (remember) {
            userStore.saveAccount(account);
        }
        // Home needs the cinema, so the login waits for the list when the start could not get it.
        loginHeld = appData.cinema == null;
        if (loginHeld) {
            Api.getCinemas(this);
        } else {
            broadcastManager.send("USER_LOG_IN", 0, null);
        }
    }

    public void register(String mobile, String body) {
        session.setSessionId(JsonUtils.getString(body, "session_id"));
        // A missing or unreadable user_data still gives an empty user to store.
        UserData user = JsonUtils.fromJson(JsonUtils.getString(body, "user_data"), UserData.class);
        if (user == null) {
            user = new UserData();
        }
        if (user.nickname != null) {
            // The nickname arrives URL-encoded and is decoded before it is stored.
            user.nickname = URLDecoder.decode(user.nickname);
        }
        // The mobile number falls back to the one used to register when the reply has none.
        if (StringUtils.isEmpty(user.mobile)) {
            user.mobile = mobile;
        }
        userStore.saveUser(user);
        session.user = user;
    }

    public void logout() {
        // Only the in-memory session is cleared; the stored account and stored user stay.
        session.setSessionId(null);
        session.user = null;
    }
}
