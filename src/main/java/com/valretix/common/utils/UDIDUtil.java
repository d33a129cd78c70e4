package com.valretix.common.utils;

import android.content.Context;

/**
 * The user id sent with config requests: the per-install id of {@link ContextUtil#getUUID}.
 */
public class UDIDUtil {

    public static String getUdid(Context context) {
        return ContextUtil.getUUID(context);
    }
}
