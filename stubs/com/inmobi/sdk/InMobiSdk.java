// Stand-in for the InMobi ad SDK's core (com.inmobi.sdk.InMobiSdk): keeps the account id it is initialised with;
// the ads load nothing before.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;

    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static boolean isInitialised() {
        return accountId != null && !accountId.isEmpty();
    }
}
