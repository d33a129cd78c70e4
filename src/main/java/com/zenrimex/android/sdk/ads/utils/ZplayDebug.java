package com.zenrimex.android.sdk.ads.utils;

import android.util.Log;

/**
 * SDK 日志：onoff 为 false 的日志不输出；*_s 用于自有广告（self）部分
 */
public final class ZplayDebug {
    private static final String SELF_PREFIX = "self_";

    private ZplayDebug() {
    }

    public static void v(String tag, String msg, boolean onoff) {
        log(Log.VERBOSE, tag, msg, null, onoff);
    }

    public static void d(String tag, String msg, boolean onoff) {
        log(Log.DEBUG, tag, msg, null, onoff);
    }

    public static void i(String tag, String msg, boolean onoff) {
        log(Log.INFO, tag, msg, null, onoff);
    }

    public static void w(String tag, String msg, boolean onoff) {
        log(Log.WARN, tag, msg, null, onoff);
    }

    public static void e(String tag, String msg, boolean onoff) {
        log(Log.ERROR, tag, msg, null, onoff);
    }

    public static void e(String tag, String msg, Throwable tr, boolean onoff) {
        log(Log.ERROR, tag, msg, tr, onoff);
    }

    public static void v_s(String tag, String msg, boolean onoff) {
        v(SELF_PREFIX + tag, msg, onoff);
    }

    public static void d_s(String tag, String msg, boolean onoff) {
        d(SELF_PREFIX + tag, msg, onoff);
    }

    public static void i_s(String tag, String msg, boolean onoff) {
        i(SELF_PREFIX + tag, msg, onoff);
    }

    public static void e_s(String tag, String msg, boolean onoff) {
        e(SELF_PREFIX + tag, msg, onoff);
    }

    public static void e_s(String tag, String msg, Throwable tr, boolean onoff) {
        e(SELF_PREFIX + tag, msg, tr, onoff);
    }

    private static void log(int priority, String tag, String msg, Throwable tr, boolean onoff) {
        if (!onoff) {
            return;
        }
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
