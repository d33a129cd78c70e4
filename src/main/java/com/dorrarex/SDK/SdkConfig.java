package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK settings sent by the config request ("config" object of its reply) and kept in the
 * preferences until the next one. Intervals are in seconds.
 */
class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private SharedPreferences prefs;
    private JSONObject settings = new JSONObject();

    static SdkConfig getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        prefs = context.getSharedPreferences("Dorrarex_CONFIG", 0);
        try {
            settings = new JSONObject(prefs.getString("config", "{}"));
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    void update(JSONObject config) {
        if (config == null) {
            return;
        }
        settings = config;
        if (prefs != null) {
            prefs.edit().putString("config", config.toString()).apply();
        }
    }

    int getPlayInterval() {
        return settings.optInt("playInterval", 0);
    }

    int getAppOrientation() {
        return settings.optInt("appOrientation", 0);
    }

    boolean isSplashEnabled() {
        return settings.optBoolean("splashSwitch", true);
    }

    boolean isSleeping() {
        return settings.optBoolean("sleep", false);
    }

    boolean isEnabled() {
        return settings.optBoolean("enabled", true);
    }

    boolean isMute() {
        return settings.optBoolean("mute", false);
    }

    int getVideoClickSwitch() {
        return settings.optInt("videoClickSwitch", 0);
    }

    int getCloseShowTime() {
        return settings.optInt("closeShowTime", 5);
    }

    long getTimerInterval() {
        return settings.optLong("timerInterval", 300);
    }

    long getRefreshInterval() {
        return settings.optLong("refreshInterval", 300);
    }

    int getMaxPreloadCount() {
        return settings.optInt("maxPreloadCount", 3);
    }

    int getMobilePreloadCount() {
        return settings.optInt("mobilePreloadCount", 1);
    }

    int getWifiPreloadCount() {
        return settings.optInt("wifiPreloadCount", 3);
    }

    int getNetworkSetting() {
        return settings.optInt("networkSetting", 0);
    }

    int getPreloadMode() {
        return settings.optInt("preloadMode", 1);
    }
}
