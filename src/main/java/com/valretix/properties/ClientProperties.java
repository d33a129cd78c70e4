package com.valretix.properties;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide state of the SDK: app key, application context, session and the ad modules
 * registered by type ("video", "interstitial", "native", "dspvideo", ...).
 */
public class ClientProperties {

    /** Registered ad modules by key. */
    public static final Map<String, Object> sdkMap = Collections.synchronizedMap(new HashMap<String, Object>());

    /** sdkMap keys of the native modules, walked by the network receiver. */
    public static final List<String> nativeName = Collections.synchronizedList(new ArrayList<String>());

    public static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** Server time minus local time in ms, from the server's Date header. */
    public static volatile long sDraftTime;

    private static String sAppKey;
    private static Context sApplicationContext;
    private static long sLandingTime;
    private static String sSessionId;

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static long getLandingTime() {
        return sLandingTime;
    }

    /** Marks now as the start of the session. */
    public static void setLandingTime() {
        sLandingTime = System.currentTimeMillis();
    }

    public static String getSessionId() {
        return sSessionId;
    }

    /** Starts a new session id. */
    public static void setSessionId() {
        sSessionId = UUID.randomUUID().toString().replace("-", "");
    }

    /** Forgets the registered modules, so they can be created again after a new init. */
    public static void onDestroy() {
        sdkMap.clear();
        nativeName.clear();
    }
}
