/*
 * Static helpers that log warning and error messages through LogUtil under one shared tag.
 */
package com.valretix.adutil;

import com.valretix.common.utils.LogUtil;

/**
 * Exception Manager 异常管理器
 */

public final class Exceptions {

    private static final String TAG = "ValretixAds_Exceptions";

    public static void warning(String str) {
        LogUtil.w(TAG, str);
    }

    public static void error(String str) {
        LogUtil.e(TAG, str);
    }

}
