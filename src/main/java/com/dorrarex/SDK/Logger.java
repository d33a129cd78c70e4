package com.dorrarex.SDK;

import android.util.Log;

/**
 * SDK log. A message with arguments is formatted with String.format; the log* variants also go
 * to the SDK log file kept by LogManager.
 */
class Logger {
    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || msg == null) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        LogManager.getInstance().append("E", tag, msg + " " + Log.getStackTraceString(t));
    }

    static void logInfo(String tag, String msg, Object... args) {
        info(tag, msg, args);
        LogManager.getInstance().append("I", tag, format(msg, args));
    }

    static void logError(String tag, String msg, Object... args) {
        error(tag, msg, args);
        LogManager.getInstance().append("E", tag, format(msg, args));
    }

    static void logException(String tag, String msg, Object... args) {
        logError(tag, msg, args);
    }
}
