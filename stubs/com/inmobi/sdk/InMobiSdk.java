// Stand-in for the InMobi ad SDK's core (com.inmobi.sdk.InMobiSdk): keeps the account id it is initialised with;
// the ads load nothing before.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    private static String accountId;

    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    /** The stand-in logs nothing of its own. */
    public static void setLogLevel(LogLevel level) {
    }

    public static boolean isInitialised() {
        return accountId != null && !accountId.isEmpty();
    }
}
