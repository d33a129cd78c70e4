/*
 * Reports whether a Wi-Fi network is usable. On API 21 and above it scans every network the
 * ConnectivityManager knows; below that it checks only the type of the active network.
 */
package com.brineria.gameworks_adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

//网络管理，用以判断是否为WIFI网络
public class NetworkChecker
{
    public static boolean isNetworkWifi( Context context )
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return NetworkChecker.isNetworkWifiCompat20(context);
            }

            return NetworkChecker.isNetworkWifiOld(context);
        }catch(Exception e){
            // Any failure, such as one from a null context, is reported as Wi-Fi (true) rather
            // than as no Wi-Fi.
            return true;
        }
    }

    private static boolean isNetworkWifiOld( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only the type is tested on this path, not whether the network is available or connected.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // 当前使用无线网络
            return true;
        }
        return false;
    }

    // 5.0
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkWifiCompat20( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network networks[] = cm.getAllNetworks();
        if( networks != null )
        {
            for(Network net : networks)
            {
                NetworkInfo networkInfo = cm.getNetworkInfo(net);
                // A Wi-Fi network counts only if it is both available and connected; the first
                // match returns true even when another network is the active one.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }
}
