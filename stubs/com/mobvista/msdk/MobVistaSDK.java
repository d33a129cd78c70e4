// Stand-in for the Mobvista ad SDK's core (com.mobvista.msdk.MobVistaSDK): keeps the app id and key it is
// initialised with; the ad handlers load nothing before.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private static Map<String, String> config;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        config = map;
    }

    /** The reason an ad handler loads nothing, or null once initialised with an app id. */
    public static String notReady() {
        return config == null || config.get("appId") == null || config.get("appId").isEmpty()
                ? "sdk not initialised with an app id" : null;
    }
}
