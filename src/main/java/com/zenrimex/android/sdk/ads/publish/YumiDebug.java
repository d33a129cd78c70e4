package com.zenrimex.android.sdk.ads.publish;

/**
 * Debug mode: the SDK then talks to its debug servers. Off unless the "zenrimex.debug" setting is
 * "true".
 */
public final class YumiDebug {
    private YumiDebug() {
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("zenrimex.debug");
    }
}
