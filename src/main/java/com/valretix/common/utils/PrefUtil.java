package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: the SharedPreferences file named in getInstance ("ValretixAds"),
 * the same file the ad classes open by name.
 */
public class PrefUtil {

    private static PrefUtil sInstance;
    private static SharedPreferences sPreferences;

    private PrefUtil() {
    }

    public static synchronized PrefUtil getInstance(Context context, String name) {
        if (sInstance == null) {
            sInstance = new PrefUtil();
        }
        if (context != null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return sPreferences;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        if (prefs() == null || key == null) {
            return defValue;
        }
        return prefs().getString(key, defValue);
    }

    public static int getInt(String key) {
        return prefs() == null ? 0 : prefs().getInt(key, 0);
    }

    public static long getLong(String key) {
        return prefs() == null ? 0L : prefs().getLong(key, 0L);
    }

    public static void putString(String key, String value) {
        if (prefs() != null && key != null) {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        if (prefs() != null) {
            prefs().edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        if (prefs() != null) {
            prefs().edit().putLong(key, value).apply();
        }
    }

    public static void delete(String key) {
        if (prefs() != null) {
            prefs().edit().remove(key).apply();
        }
    }
}
