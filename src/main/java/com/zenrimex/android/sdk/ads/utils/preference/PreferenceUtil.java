package com.zenrimex.android.sdk.ads.utils.preference;

import android.content.Context;

/**
 * Strings kept in a named SharedPreferences file.
 */
public class PreferenceUtil {
    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
