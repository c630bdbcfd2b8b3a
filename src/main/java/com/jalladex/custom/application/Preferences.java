/*
 * Persists the chosen city and cinema as JSON strings, plus the popup image URL, under separate
 * keys in one SharedPreferences file. Each setter writes with apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.jalladex.custom.application;

import android.content.SharedPreferences;

import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.CityData;

import util.JsonUtils;

public class Preferences {
    private final SharedPreferences preferences;

    /**
     * Package-private; the application object passes in the shared file.
     */
    Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public CityData getCity() {
        return JsonUtils.fromJson(preferences.getString("city", null), CityData.class);
    }

    public void setCity(CityData city) {
        preferences.edit().putString("city", JsonUtils.toJson(city)).apply();
    }

    public CinemaData getCinema() {
        return JsonUtils.fromJson(preferences.getString("cinema", null), CinemaData.class);
    }

    public void setCinema(CinemaData cinema) {
        preferences.edit().putString("cinema", JsonUtils.toJson(cinema)).apply();
    }

    public String getPopupImageUrl() {
        return preferences.getString("popup_image_url", null);
    }

    public void setPopupImageUrl(String url) {
        preferences.edit().putString("popup_image_url", url).apply();
    }
}
