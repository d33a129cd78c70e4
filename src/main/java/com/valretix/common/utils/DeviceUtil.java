package com.valretix.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Hardware address of the wifi interface.
 */
public class DeviceUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The wlan0 address as "aa:bb:cc:dd:ee:ff", or the platform's placeholder when it can't be read.
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(String.format("%02x:", b & 0xff));
                }
                return builder.substring(0, builder.length() - 1);
            }
        } catch (Exception e) {
            LogUtil.w("ValretixAds_DeviceUtil", "getMacAddress: " + e);
        }
        return DEFAULT_MAC;
    }
}
