package com.dorrarex.SDK;

import android.content.Context;

/**
 * Reads an Android system property (android.os.SystemProperties, hidden from the SDK stubs).
 */
class SystemPropertyReader {
    static String getSystemProperty(Context context, String key) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
