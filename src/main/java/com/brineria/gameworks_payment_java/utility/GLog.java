/*
 * Thin wrapper over android.util.Log in which debug messages are printed only after
 * EnableDebugOutput(true), while warnings and errors are always printed. Each level has one
 * overload using the shared "GWPayment" tag and one taking the caller's tag.
 */
package com.brineria.gameworks_payment_java.utility;

import android.util.Log;

public class GLog {
    public static final String debug_tag = "GWPayment";

    /**
     * Starts false, so both Log overloads stay silent until enabled; the flag is static and shared
     * by every caller.
     */
    private static boolean show_debug = false;

    public static void EnableDebugOutput(boolean bEnable) {

        show_debug = bEnable;
    }

    public static void Log(String message) {
        if (show_debug) {
            Log.d(debug_tag, message);
        }
    }

    public static void LogWarning(String message) {
        Log.w(debug_tag, message);
    }

    public static void LogError(String message) {
        Log.e(debug_tag, message);
    }

    public static void Log(String tag, String message) {
        if (show_debug) {
            Log.d(tag, message);
        }
    }

    public static void LogWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
