package com.dorrarex.SDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks and the one connectivity-change listener of the SDK.
 */
class NetworkUtils {
    private static BroadcastReceiver receiver;
    private static Runnable listener;

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static boolean isWifiAvailable(Context context) {
        return isWifiConnected(context);
    }

    static boolean isMobileAvailable(Context context) {
        return isMobileConnected(context);
    }

    static Runnable getListener() {
        return listener;
    }

    /**
     * The listener runs on every connectivity change. Returns whether it was registered.
     */
    static synchronized boolean registerConnectivityListener(Context context, final Runnable onChange) {
        if (context == null || onChange == null) {
            return false;
        }
        unregisterConnectivityListener(context);
        listener = onChange;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onChange.run();
            }
        };
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    static synchronized void unregisterConnectivityListener(Context context) {
        if (receiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiver = null;
        listener = null;
    }
}
