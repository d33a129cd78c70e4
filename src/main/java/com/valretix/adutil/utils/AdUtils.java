package com.valretix.adutil.utils;

import android.content.Context;

/**
 * Facts about the user sent with config requests.
 */
public class AdUtils {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True within a day of the app's first install.
     */
    public static boolean isNewUser(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < ONE_DAY;
        } catch (Exception e) {
            return false;
        }
    }
}
