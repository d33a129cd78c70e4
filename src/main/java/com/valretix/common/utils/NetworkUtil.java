package com.valretix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network state as an enum.
 */
public class NetworkUtil {

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_NO
    }

    public static boolean isConnected(Context context) {
        return ContextUtil.isNetworkConnected(context);
    }

    public static NetworkType getNetworkType(Context context) {
        int type = ContextUtil.getNetworkTypeInt(context);
        if (type == -1) {
            return NetworkType.NETWORK_NO;
        }
        return type == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE;
    }
}
