package com.zenrimex.android.sdk.ads.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自有广告的状态（如视频请求的唤醒时间）
 */
public final class SharedPrefs {
    private static final String FILE = "zplay_self_ad";

    private SharedPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
