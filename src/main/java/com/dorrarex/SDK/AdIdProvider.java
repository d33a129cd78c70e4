package com.dorrarex.SDK;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the advertising id through Google Play services' AdvertisingIdClient when the app links
 * it; without it there is no id.
 */
class AdIdProvider {
    static AdIdInfo getAdIdInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
            return new AdIdInfo((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
        } catch (Exception e) {
            return null;
        }
    }

    static class AdIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        String getId() {
            return limitAdTracking ? null : id;
        }
    }
}
