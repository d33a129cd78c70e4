package com.tapdb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random UUID made on the first call after an install and kept in the app's own preferences,
 * so it lasts until the app is uninstalled.
 */
public class InstallUUID {
    private static final String PREFS = "__tapdb_install__";
    private static final String KEY = "install_uuid";

    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
