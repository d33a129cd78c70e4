/*
 * Builds the server URLs by joining a base host with a path. Each call picks the debug or release
 * pieces from YumiDebug.isDebugMode(). The pieces are decoded once, when the class loads. Only the
 * partner URL's host can be replaced, through setCustomHost.
 */
package com.zenrimex.android.sdk.ads.constants;

import com.zenrimex.android.sdk.ads.publish.YumiDebug;
import com.zenrimex.android.sdk.ads.utils.codec.StringDecoder;

public final class ApiUrls {
    private static final String baseSuffix = StringDecoder.decode("");
    /**
     * Host override, read only by buildPartnerUrl; null or empty means no override.
     */
    private static String customHost = "";
    private static final String debugBase = StringDecoder.decode("");
    private static final String debugPathA = StringDecoder.decode("");
    private static final String debugPathB = StringDecoder.decode("");
    private static final String pathSuffix = StringDecoder.decode("");
    private static final String releaseBase = StringDecoder.decode("");
    private static final String releasePartnerBase = StringDecoder.decode("");
    private static final String releasePathA = StringDecoder.decode("");
    private static final String releasePathB = StringDecoder.decode("");

    public static void setCustomHost(String str) {
        customHost = str;
    }

    public static final String buildBaseUrl() {
        return YumiDebug.isDebugMode() ? new StringBuilder(String.valueOf(debugBase)).append(baseSuffix).toString() : new StringBuilder(String.valueOf(releaseBase)).append(baseSuffix).toString();
    }

    /**
     * In release mode an empty str selects debugPathA after the release base, and any other value
     * selects releasePathA. In debug mode str is ignored.
     */
    public static final String buildPathUrl(String str) {
        return YumiDebug.isDebugMode() ? new StringBuilder(String.valueOf(debugBase)).append(debugPathA).toString() : new StringBuilder(String.valueOf(releaseBase)).append("".equals(str) ? debugPathA : releasePathA).toString();
    }

    public static final String buildPartnerUrl(String str) {
        boolean equals = "".equals(str);
        // z is true only when a non-empty custom host was set. It then replaces the base for
        // either mode, while the path still depends on the mode and, in release, on whether str is
        // empty.
        boolean z = (customHost == null || "".equals(customHost)) ? false : true;
        return YumiDebug.isDebugMode() ? new StringBuilder(String.valueOf(z ? customHost : debugBase)).append(debugPathB).toString() : new StringBuilder(String.valueOf(z ? customHost : releasePartnerBase)).append(equals ? debugPathB : releasePathB).toString();
    }

    /**
     * Uses the same base choice as buildBaseUrl, but with pathSuffix as the path.
     */
    public static final String buildSuffixUrl() {
        return YumiDebug.isDebugMode() ? new StringBuilder(String.valueOf(debugBase)).append(pathSuffix).toString() : new StringBuilder(String.valueOf(releaseBase)).append(pathSuffix).toString();
    }
}
