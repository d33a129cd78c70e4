/*
 * Collects game analytics on Android and sends them to two Tyrantdb trackers. One is a
 * device-level tracker created during init; the other is a player-level tracker created by the
 * first setUser. Public methods check their input on the caller's thread under the class lock,
 * build a JSONObject and queue the matching private Operation method on a single-thread pool.
 * Every operation therefore runs after initOperation, in call order, and shares the static device,
 * player, order and mission state. Player events are dropped until setUser has run. Optional
 * third-party reporters are found by reflection and called only when present and configured.
 */
package com.zenlelix.tyrantdb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tapdb.util.InstallUUID;
import com.tapdb.util.TapDBId;
import com.zenlelix.tyrantdb.util.AdvertisingIdClient;
import com.zenlelix.util.SDStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏统计的SDK客户端
 */
public class TyrantdbGameTracker {
    /**
     * Pending charge requests keyed by order id. onChargeRequestOperation fills it and the success
     * and fail operations empty it. It is capped at 100 entries and replaced with an empty map
     * whenever setUserOperation sees a different player.
     */
    private static HashMap<String, JSONObject> orders;
    /**
     * Id of the most recently reported charge. A success with the same id is not reported again;
     * only back-to-back repeats are caught, so the sequence A, B, A reports A twice.
     */
    private static String lastOrderId;
    /**
     * Player-level tracker, created lazily by the first setUserOperation. Every player operation
     * treats null here as meaning setUser has not run yet.
     */
    private static Tyrantdb tyrantdbUser;
    /**
     * Last level seen by setLevelOperation, or null after a player change. It decides whether a
     * new level is exactly one step up.
     */
    private static Integer level;
    /**
     * Time of the previous level change. It stays null until the second level change after a
     * player switch, so cost_time needs at least two changes first.
     */
    private static Date levelDate;
    /**
     * Session start, set in initOperation and moved forward when onResumeOperation opens a new
     * session. The session-end thread reads it to compute play_time.
     */
    private static Date startDate;
    /**
     * Time the last visible activity stopped; null while any activity is resumed or right after
     * init.
     */
    private static Date pauseDate;
    /**
     * Class names of activities between onResume and onStop; an empty set means the app is in the
     * background. Two instances of one class share a single entry.
     */
    private static HashSet<String> activities;
    /**
     * Started missions keyed by mission id. Each entry holds the start JSON plus a Date under the
     * date key, and at most 100 may be open.
     */
    private static HashMap<String, JSONObject> missions;
    /**
     * Device-level tracker created in initOperation. Every queued operation runs after
     * initOperation on the same worker, so they find it already built.
     */
    private static Tyrantdb tyrantdbMobile;
    /**
     * File-backed copy of the logged-users set, read only when SharedPreferences holds no value
     * for the key.
     */
    private static SDStorage sdStorage;
    private static String sdFileName = "__TyrantdbGameTracker__";
    /**
     * Account shared by both trackers, built as accountPrefix, a dash and appId; for example,
     * appId abc gives game_analysis-abc.
     */
    private static String account;
    private static String accountPrefix = "game_analysis";
    private static String module = "GameAnalysis";
    /**
     * Screen size in pixels, normalized in initOperation so that width is always the longer side.
     */
    private static int width;
    private static int height;
    private static String deviceName;
    private static String systemVersion;
    private static String provider;
    /**
     * Network code sent with events: 0 for Wi-Fi, the mobile subtype number, or -1 when unknown or
     * offline. Only initOperation assigns it.
     */
    private static String network;
    private static String channel;
    private static String gameVersion;
    private static String appId;
    /**
     * Application context stored by init. It is used for every later system service, preference
     * and reflective call, including those made from the worker thread.
     */
    private static Context context;
    /**
     * Pending session-end thread started when the last activity stops. Interrupting it during its
     * sleep cancels the session-end report.
     */
    private static Thread thread;
    /**
     * SDK version reported as ga_ver on every event.
     */
    private static String version = "1.9.2";
    /**
     * Android ID, kept only when 1 to 64 characters long; it is sent as device_id3 when non-null.
     */
    private static String ANID;
    /**
     * Advertising id, under the same 1 to 64 character rule; it is sent as device_id2 when
     * non-null.
     */
    private static String AAID;
    private static String installUUID;
    /**
     * Assigned the same value as installUUID in initOperation; both go out on every device-level
     * event.
     */
    private static String persistUUID;
    /**
     * Whether initOperation may show the runtime permission request; init sets it from its
     * argument.
     */
    private static boolean requestPermission = true;
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult ignores callbacks with
     * any other code.
     */
    private static int permissionRequestId = 154;
    /**
     * Links the worker thread waiting in initOperation with the permission callback that releases
     * it.
     */
    private static Semaphore permissionCheckSemaphore;
    /**
     * Permissions checked, and requested when missing, at init on API 23 or higher.
     */
    private static String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Single-worker executor. Non-null means init has passed validation, and it fixes the order in
     * which all Operation methods run.
     */
    private static ThreadPoolExecutor threadPool;
    /**
     * Preference key for the logged-users set, formatted with appId so each app id keeps its own
     * set.
     */
    private static String loggedUsersKey;
    /**
     * Distinct player ids that have logged in on this device, at most 100. Its size is sent as
     * user_count.
     */
    private static HashSet<String> loggedUsers;
    /**
     * Optional configuration class looked up by name. Its public static String fields carry the
     * ids for the third-party reporters; null means none are configured.
     */
    private static Class<?> configClass;
    /**
     * This and the next four fields hold optional third-party classes found by name during init.
     * Each stays null when its library is missing, and every call through a null class is skipped.
     */
    private static Class<?> inmobiClass;
    private static Class<?> googleClass;
    private static Class<?> googleRemarket;
    private static Class<?> inMobiAnalytics;
    private static Class<?> unity3dClass;

    /**
     * Player registration state; getNumber supplies user_type, 0 for anonymous and 1 for
     * registered.
     */
    public static enum TGTUserType {
        TGTTypeAnonymous(0), TGTTypeRegistered(1);

        private TGTUserType(int number) {
            this.number = number;
        }
        private int number;
        public int getNumber() {
            return number;
        }
    }

    /**
     * Player sex; getNumber supplies user_sex as 0, 1 or 2 in declaration order.
     */
    public static enum TGTUserSex {
        TGTSexMale(0), TGTSexFemale(1), TGTSexUnknown(2);

        private TGTUserSex(int number) {
            this.number = number;
        }
        private int number;
        public int getNumber() {
            return number;
        }
    }

    /**
     * [重要] 配置连接的服务器地址。
     * @param host 要连接的服务器地址
     */
    public static synchronized void setHost(String host) {
        // Only null or empty hosts are rejected. Unlike most public methods it does not need init,
        // and it passes the value straight to Tyrantdb.
        if (host == null || host.length() == 0) {
            log("host is illegal");
            return;
        }

        Tyrantdb.setHost(host);
    }

    /**
     * [重要] 初始化游戏统计SDK。
     * 所有其他方法，需要在这个方法后调用。
     * @param theActivity 所在游戏的Activity对象
     * @param appId 目前游戏的appId
     * @param channel 渠道信息，可为null
     * @param gameVersion 游戏版本信息，可为null
     * @param requestPermission 是否调用应用获取权限，可为false
     */
    public static synchronized void init(final Activity theActivity, String appId, String channel, String gameVersion, boolean requestPermission) {
        // appId must be 1 to 256 characters. Most string inputs follow the same bound, and
        // optional strings outside it are left out rather than failing the call.
        if (appId == null || appId.length() == 0 || appId.length() > 256) {
            log("appId is illegal, TyrantdbGameTracker will not work.");
            return;
        }

        if (theActivity == null) {
            log("activity is illegal, TyrantdbGameTracker will not work.");
            return;
        }

        // A non-null pool means init already passed this point. Returning here keeps a second call
        // from creating another worker and repeating device setup and conversion reports.
        if (threadPool != null) {
            log("duplicately call init, will have no effect.");
            return;
        }

        // The application context is kept for later use. The activity itself is used only during
        // this call and by the queued initOperation.
        context = theActivity.getApplicationContext();
        TyrantdbGameTracker.appId = appId;
        // An invalid or missing channel leaves the field null, so channel is then left out of
        // events and getStartInfo.
        if (channel != null && channel.length() != 0 && channel.length() <= 256) {
            TyrantdbGameTracker.channel = channel;
        }

        // When no valid gameVersion is given here, initOperation later fills it from the package
        // versionName, with unknown as the final fallback.
        if (gameVersion != null && gameVersion.length() != 0 && gameVersion.length() <= 256) {
            TyrantdbGameTracker.gameVersion = gameVersion;
        }

        TyrantdbGameTracker.requestPermission = requestPermission;

        // One core and one maximum thread over an unbounded LinkedBlockingQueue: tasks run one at
        // a time in submission order. initOperation is queued first, so it finishes before any
        // later operation starts.
        threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Device setup runs on the worker, including a wait of up to 60 seconds for a permission
        // answer, so init returns at once.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                initOperation(theActivity);
            }
        });

        // The config class is optional. When it cannot be loaded, configClass stays null and every
        // reporter id below stays null.
        try {
            configClass = Class.forName("com.zenlelix.tyrantdb.TyrantdbGameTrackerConfig");
        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        }

        String inmobiID = null;
        String activateConversionID = null;
        String activateLabel = null;
        String secondLoginConversionID = null;
        String secondLoginLabel = null;
        String unity3dAdsGameId = null;
        // Each id group is read in its own try, so a missing field in one group leaves the other
        // groups usable. A group whose second field fails keeps only its first value, and the
        // later both-non-null checks then skip that reporter.
        if (configClass != null) {
            try {
                inmobiID = (String) configClass.getField("inmobiID").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {

            }

            try {
                activateConversionID = (String) configClass.getField("activateConversionID").get(null);
                activateLabel = (String) configClass.getField("activateLabel").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {

            }

            try {
                secondLoginConversionID = (String) configClass.getField("secondLoginConversionID").get(null);
                secondLoginLabel = (String) configClass.getField("secondLoginLabel").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {

            }

            try {
                unity3dAdsGameId = (String) configClass.getField("unity3dAdsGameId").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {

            }
        }

        // The optional ad SDK class is stored even without an id. setLogLevel with DEBUG and
        // initialize with the context and id are invoked only when inmobiID is configured;
        // reflection failures are swallowed.
        try {
            inmobiClass = Class.forName("com.inmobi.commons.InMobi");
            if (inmobiID != null) {
                Class<?> logLevelClass = Class.forName("com.inmobi.commons.InMobi$LOG_LEVEL");
                Field debugField = logLevelClass.getDeclaredField("DEBUG");
                inmobiClass.getMethod("setLogLevel", new Class<?>[]{logLevelClass}).invoke(null, debugField.get(null));
                inmobiClass.getMethod("initialize", new Class<?>[]{Context.class, String.class}).invoke(null, context, inmobiID);
            }

        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            googleClass = Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
            // The activation conversion is reported on every successful init when both ids exist.
            // The call uses a (Context, String, String, String, boolean) signature with value "0"
            // and true.
            if (activateConversionID != null && activateLabel != null) {
                googleClass.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, String.class, String.class, boolean.class}).invoke(null, context, activateConversionID, activateLabel, "0", true);
            }

            // The first-open time sits inside the same try as the conversion class lookup. If that
            // class is missing, Class.forName throws first and no first-open time is ever stored.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Stored in epoch milliseconds; 0 means no earlier open has been recorded.
            Long firstOpenTime = defaultSharedPreferences.getLong("__TyrantdbGameTracker_FirstOpenTime__", 0);
            if (firstOpenTime > 0) {
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                // The second-login conversion fires when this launch falls on the same UTC+8
                // calendar day as the first open. A first open at 23:00 and a relaunch at 23:30
                // give days 0 and report; a relaunch at 00:10 gives 1 and does not. The very first
                // launch only stores the time.
                long days = daysBetween(firstOpenTime, currentTime);
                if (days == 0 && secondLoginConversionID != null && secondLoginLabel != null) {
                    googleClass.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, String.class, String.class, boolean.class}).invoke(null, context, secondLoginConversionID, secondLoginLabel, "0", true);
                }

            } else {
                // commit writes synchronously, so the time is saved before init goes on.
                defaultSharedPreferences.edit().putLong("__TyrantdbGameTracker_FirstOpenTime__", new Date().getTime()).commit();
            }

        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {

        }

        try {
            unity3dClass = Class.forName("com.unity3d.ads.installtracking.UnityAdsInstallTracking");
            if (unity3dClass != null && unity3dAdsGameId != null) {
                // Install tracking receives the activity itself rather than the application
                // context, and runs only when unity3dAdsGameId is configured.
                unity3dClass.getMethod("track", new Class<?>[]{Activity.class, String.class}).invoke(null, theActivity, unity3dAdsGameId);
            }

        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {

        }

        try {
            // The remarketing and analytics classes are only looked up here; setUser and
            // chargeTo3rd call them later. A failed lookup leaves them null, and those calls are
            // then skipped.
            googleRemarket = Class.forName("com.google.ads.conversiontracking.AdWordsRemarketingReporter");

        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        }

        try {
            inMobiAnalytics = Class.forName("com.inmobi.analytics.InMobiAnalytics");

        } catch (ClassNotFoundException e) {

        } catch (LinkageError e) {

        }
    }

    /**
     * 成功调用init后，获得一些设置内容
     * 返回的结果集合：appId，channel
     */
    public static synchronized Map<String, String> getStartInfo() {
        // Returns a new map holding only values init accepted. It is empty before init or after an
        // init rejected for a bad appId or activity, since those return before any field is set.
        Map<String, String> results = new HashMap<String, String>();
        if (appId != null) {
            results.put("appId", appId);
        }

        if (channel != null) {
            results.put("channel", channel);
        }
        return results;
    }

    /**
     * [×] 接收应用获取权限的结果。
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the code used by checkAndRequestPermissions counts. Releasing the semaphore gives
        // the waiting worker the permit it needs, which ends its wait early. Before any wait has
        // been set up the semaphore is null and nothing happens.
        if (requestCode == permissionRequestId) {
            if (permissionCheckSemaphore != null) {
                permissionCheckSemaphore.release();
            }
        }
    }

    private static void initOperation(Activity theActivity) {
        // The permission request runs only when init allowed it and both the app's target SDK and
        // the device are at API 23 or higher. getTargetSdkVersion returns 0 on failure, which
        // skips the request.
        if (requestPermission && getTargetSdkVersion() >= 23 && Build.VERSION.SDK_INT >= 23) {
            if (checkAndRequestPermissions(theActivity)) {
                // 等待权限请求的回调，最多60秒
                permissionCheckSemaphore = new Semaphore(1);
                try {
                    // The only permit is taken here, so the timed tryAcquire below blocks until
                    // the permission callback releases one or the timeout passes. Either way,
                    // setup continues afterwards.
                    permissionCheckSemaphore.acquire();
                } catch (InterruptedException e) {

                }

                try {
                    if (!permissionCheckSemaphore.tryAcquire(60, TimeUnit.SECONDS)) {
                        log("receive request permission callback timeout.");
                    }
                } catch (InterruptedException e) {

                }
            }
        }

        // Storage and the account must exist before the logged-users set is read and before any
        // tracker is created, because both depend on them.
        sdStorage = new SDStorage(sdFileName, context);

        account = accountPrefix + "-" + appId;
        // Marks the session start for play_time. The first onResumeOperation keeps this value,
        // because pauseDate is still null at that point.
        startDate = new Date();
        activities = new HashSet<String>();
        loggedUsersKey = String.format("__TyrantdbGameTracker_%s_LoggedUsers__", appId);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences takes priority, and the file copy is read only when preferences have
        // no value. A null or undecodable string yields an empty set.
        String propertyString = defaultSharedPreferences.getString(loggedUsersKey, null);
        if (propertyString == null) {
            propertyString = sdStorage.readValue(loggedUsersKey);
        }
        loggedUsers = base64ToHashSet(propertyString);

        tyrantdbMobile = new Tyrantdb();
        // The device tracker is bound to the shared account and module with the game_mobile type;
        // setUserOperation uses game_user for the player tracker.
        tyrantdbMobile.setAccount(context, account, module, "game_mobile", false);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Width becomes the longer side whatever the orientation: a portrait 1080 x 1920 screen is
        // stored as width 1920, height 1080.
        if (height > width) {
            int temp = width;
            width = height;
            height = temp;
        }

        String model = Build.MODEL;
        String brand = Build.BRAND;
        // Brand and model each count only when 1 to 256 characters. Both bad gives unknown; only
        // the brand good gives the brand plus " unknown"; only the model good gives the model.
        // Both good gives the brand, a space and the model, for example acme and X1 give "acme
        // X1".
        if ((model == null || model.length() == 0 || model.length() > 256) &&
            (brand == null || brand.length() == 0 || brand.length() > 256)) {
            deviceName = "unknown";
        } else if (model == null || model.length() == 0 || model.length() > 256) {
            deviceName = brand + " unknown";
        } else if (brand == null || brand.length() == 0 || brand.length() > 256) {
            deviceName = model;
        } else {
            deviceName = brand + " " + model;
        }

        systemVersion = Build.VERSION.RELEASE;
        // A valid release string such as 13 becomes "Android 13"; an empty or missing one becomes
        // unknown.
        if (systemVersion == null || systemVersion.length() == 0 || systemVersion.length() > 256) {
            systemVersion = "unknown";
        } else {
            systemVersion = "Android " + systemVersion;
        }

        // Carrier name, or unknown when there is no telephony service or the name is empty or
        // longer than 256 characters.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            provider = tm.getNetworkOperatorName();
            if (provider == null || provider.length() == 0 || provider.length() > 256) {
                provider = "unknown";
            }
        } else {
            provider = "unknown";
        }
        ANID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID stays null; an empty value or one over 64 characters is cleared to
        // null as well.
        if (ANID != null && (ANID.length() == 0 || ANID.length() > 64)) {
            ANID = null;
        }

        // The advertising id lookup runs on the worker thread. A null AdInfo leaves AAID null, so
        // device_id2 is then left out of events.
        AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null) {
            AAID = adInfo.getId();
            if (AAID != null && (AAID.length() == 0 || AAID.length() > 64)) {
                AAID = null;
            }
        }

        // installUUID and persistUUID receive the same value here.
        installUUID = InstallUUID.getUUID(context);
        persistUUID = installUUID;

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only a connected active network sets a code. Wi-Fi gives 0 and mobile gives its
            // subtype number, so subtype 13 gives "13". A subtype of 0 or any other network type
            // gives -1.
            if (networkInfo != null && networkInfo.isConnected()) {
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    network = "0";
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    network = String.valueOf(networkInfo.getSubtype());
                    if (network.equals("0")) {
                        network = "-1";
                    }
                } else {
                    network = "-1";
                }
            }
        }

        // When offline or without a connectivity service, the code falls through to -1, so network
        // is never null after init.
        if (network == null || network.length() == 0) {
            network = "-1";
        }

        // Runs only when init received no valid gameVersion. The package versionName is used
        // instead, and a missing, empty or over-long name becomes unknown.
        if (gameVersion == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                if (packageInfo != null) {
                    gameVersion = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (gameVersion == null || gameVersion.length() == 0 || gameVersion.length() > 256) {
                gameVersion = "unknown";
            }
        }

        // These device properties identify the device tracker. setUserOperation rebuilds the same
        // set, plus the player fields, for the player tracker.
        JSONObject properties = new JSONObject();
        try {
            properties.put("identifyType", "mobile");
            properties.put("device", "Android");
            if (channel != null) {
                properties.put("channel", channel);
            }
            properties.put("width", width);
            properties.put("height", height);
            properties.put("device_name", deviceName);
            properties.put("system_version", systemVersion);
            properties.put("provider", provider);
            properties.put("network", network);
            properties.put("ver", gameVersion);
            properties.put("ga_ver", version);
            if (AAID != null) {
                properties.put("device_id2", AAID);
            }
            if (ANID != null) {
                properties.put("device_id3", ANID);
            }
            properties.put("install_uuid", installUUID);
            properties.put("persist_uuid", persistUUID);
            // A saved identity is reused through autoIdentify. Otherwise TapDBId computes an id
            // from the advertising and Android ids, and identify starts a new identity with these
            // properties.
            if (tyrantdbMobile.hasSavedIdentify()) {
                tyrantdbMobile.autoIdentify(properties);
            } else {
                String tapDbId = TapDBId.getTapDBId(AAID, ANID);
                tyrantdbMobile.identify(tapDbId, properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        log(String.format("Init success (%s), game version: %s, app id: %s, channel: %s", version, gameVersion, appId, channel));
    }

    /** [√] 设置当前玩家的信息。这是个异步操作。
     * @param userId 对游戏中的玩家，赋于一个独一无二的标示符，并且只要是同一个人，这个标示符要维持不变。
     * @param userType 用户类型，表示该用户是不是有注册过。
     * @param userSex 用户性别，表示玩家性别。
     * @param userAge 用户年龄，表示玩家年龄，如果未知，请传0。
     * @param userName 用户的昵称，可以为NULL。
     */
    public static synchronized void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
        // Only checks and property building happen on the caller's thread. Identity and login
        // events are sent later by setUserOperation on the worker.
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (userId == null || userId.length() == 0 || userId.length() > 256) {
            log("userId is illegal.");
            return;
        }

        // Age 0 is accepted and means unknown. A negative age or a null enum rejects the whole
        // call.
        if (userAge < 0 || userType == null || userSex == null) {
            log("userAge or userType or userSex is illegal");
            return;
        }

        final JSONObject properties = new JSONObject();
        try {
            properties.put("user_id", userId);
            properties.put("user_type", userType.getNumber());
            properties.put("user_sex", userSex.getNumber());
            properties.put("user_age", userAge);
            if (userName != null && userName.length() != 0 && userName.length() <= 256) {
                properties.put("user_name", userName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                setUserOperation(properties);
            }
        });

        // The conversion and custom-goal reports below run synchronously on the caller's thread on
        // every setUser call, not only for new players. They depend on the optional classes loaded
        // during init.
        String userConversionID = null;
        String userLabel = null;
        if (configClass != null) {
            try {
                userConversionID = (String) configClass.getField("userConversionID").get(null);
                userLabel = (String) configClass.getField("userLabel").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {
            }
        }
        try {
            if (googleClass != null && userConversionID != null && userLabel != null) {
                googleClass.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, String.class, String.class, boolean.class}).invoke(null, context, userConversionID, userLabel, "0", true);
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            if (inMobiAnalytics != null) {
                // The createUser goal is reported whenever the analytics class was found; it needs
                // no config id.
                inMobiAnalytics.getMethod("reportCustomGoal", new Class<?>[]{String.class}).invoke(null, "createUser");
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }
    }

    /** [×] 设置当前玩家的信息。这是个异步操作。
     * @param userId 对游戏中的玩家，赋于一个独一无二的标示符，并且只要是同一个人，这个标示符要维持不变。
     * @param userType 用户类型，表示该用户数据有无被绑定，0 = anonymous ；1 = registered。
     * @param userSex 用户性别，表示玩家性别，0 = male ；1 = female ；2 = unknown。
     * @param userAge 用户年龄，表示玩家年龄，如果未知，请传0。
     * @param userName 用户的昵称，可以为NULL。
     */
    @Deprecated
    public static synchronized void setUserDeprecated(String userId, int userType, int userSex, int userAge, String userName) {
        // Same flow as setUser, except that the int type and sex values are passed through as
        // given, with no range check.
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (userId == null || userId.length() == 0 || userId.length() > 256) {
            log("userId is illegal.");
            return;
        }

        if (userAge < 0) {
            log("userAge is illegal.");
            return;
        }

        final JSONObject properties = new JSONObject();
        try {
            properties.put("user_id", userId);
            properties.put("user_type", userType);
            properties.put("user_sex", userSex);
            properties.put("user_age", userAge);
            if (userName != null && userName.length() != 0 && userName.length() <= 256) {
                properties.put("user_name", userName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                setUserOperation(properties);
            }
        });

        String userConversionID = null;
        String userLabel = null;
        if (configClass != null) {
            try {
                userConversionID = (String) configClass.getField("userConversionID").get(null);
                userLabel = (String) configClass.getField("userLabel").get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            } catch (ClassCastException e) {
            }
        }
        try {
            if (googleClass != null && userConversionID != null && userLabel != null) {
                googleClass.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, String.class, String.class, boolean.class}).invoke(null, context, userConversionID, userLabel, "0", true);
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            if (inMobiAnalytics != null) {
                inMobiAnalytics.getMethod("reportCustomGoal", new Class<?>[]{String.class}).invoke(null, "createUser");
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }
    }

    /** [√] 设置用户当前等级。
     * @param level 当前等级
     */
    public static synchronized void setLevel(int level) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // Level 0 is accepted; only negative levels are rejected.
        if (level < 0) {
            log("level is illegal.");
            return;
        }

        final JSONObject properties = new JSONObject();
        try {
            properties.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                setLevelOperation(properties);
            }
        });
    }

    /** [√] 设置当前所在服务器。
     * @param server 当前服务器
     */
    public static synchronized void setServer(String server) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // The server name is not stored; it only travels to the worker, which sends it as a server
        // event.
        if (server == null || server.length() == 0 || server.length() > 256) {
            log("server is illegal.");
            return;
        }

        final JSONObject properties = new JSONObject();
        try {
            properties.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                setServerOperation(properties);
            }
        });
    }

    /** [√] 统计自定义事件。
     * @param eventName 事件名称。
     * @param properties 事件属性，可为null。
     */
    @Deprecated
    public static synchronized void onEvent(String eventName, JSONObject properties) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // This still sends custom_event. Properties are attached only when non-null and non-empty.
        if (eventName == null || eventName.length() == 0 || eventName.length() > 256) {
            log("eventName is illegal");
            return;
        }

        final JSONObject all = new JSONObject();
        try {
            all.put("event_name", eventName);
            if (properties != null && properties.length() != 0) {
                all.put("properties", properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onEventOperation(all);
            }
        });
    }

    /** [√] 统计充值订单请求。（此接口和onChargeSuccess接口需要同时使用）
     * @param orderId 订单号
     * @param product 充值产品名称
     * @param amount 充值金额（单位：分）
     * @param currencyType 充值货币
     * @param virtualCurrencyAmount 虚拟货币数量
     * @param payment 支付方式
     */
    public static synchronized void onChargeRequest(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            log("orderId is illegal.");
            return;
        }

        // amount is in the smallest currency unit and must be positive; a virtualCurrencyAmount of
        // zero is allowed.
        if (amount <= 0 || virtualCurrencyAmount < 0) {
            log("amount or virtualCurrencyAmount is illegal.");
            return;
        }

        // The worker only stores this request. Nothing is sent until onChargeSuccess arrives with
        // the same orderId.
        final JSONObject order = new JSONObject();
        try {
            order.put("order_id", orderId);
            if (product != null && product.length() != 0 && product.length() <= 256) {
                order.put("product", product);
            }
            order.put("amount", amount);
            if (currencyType != null && currencyType.length() != 0 && currencyType.length() <= 256) {
                order.put("currency_type", currencyType);
            }
            order.put("virtual_currency_amount", virtualCurrencyAmount);
            if (payment != null && payment.length() != 0 && payment.length() <= 256) {
                order.put("payment", payment);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onChargeRequestOperation(order);
            }
        });
    }

    /** [√] 统计充值订单成功。（此接口和onChargeRequest接口需要同时使用）
     * @param orderId 订单号，需要与onChargeRequest传递的一致。
     */
    public static synchronized void onChargeSuccess(String orderId) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            log("orderId is illegal.");
            return;
        }

        // Only the id goes to the worker. Product, amount and the other details come from the
        // stored request.
        final JSONObject order = new JSONObject();
        try {
            order.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onChargeSuccessOperation(order);
            }
        });
    }

    /** [√] 统计充值订单失败。（此接口和onChargeRequest接口需要同时使用）
     * @param orderId 订单号，需要与onChargeRequest传递的一致。
     * @param reason 充值失败的理由
     */
    public static synchronized void onChargeFail(String orderId, String reason) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            log("orderId is illegal.");
            return;
        }

        // The worker removes the pending request and sends no event for the failure, so the reason
        // collected here goes no further.
        final JSONObject order = new JSONObject();
        try {
            order.put("order_id", orderId);
            if (reason != null && reason.length() != 0 && reason.length() <= 256) {
                order.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onChargeFailOperation(order);
            }
        });
    }

    /** [√] 统计充值订单成功。
     * @param orderId 订单号
     * @param product 充值产品名称
     * @param amount 充值金额（单位：分）
     * @param currencyType 货币类型
     * @param virtualCurrencyAmount 虚拟货币数量
     * @param payment 支付方式
     */
    public static synchronized void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // Reports a finished charge without a prior request. The orderId is not length-checked
        // here. A null id leaves no order_id key, because put with a null value removes the key; a
        // null or empty id is then sent as undefined.
        if (amount <= 0 || virtualCurrencyAmount < 0) {
            log("amount or virtualCurrencyAmount is illegal.");
            return;
        }

        final JSONObject order = new JSONObject();
        try {
            order.put("order_id", orderId);
            if (product != null && product.length() != 0 && product.length() <= 256) {
                order.put("product", product);
            }
            order.put("amount", amount);
            if (currencyType != null && currencyType.length() != 0 && currencyType.length() <= 256) {
                order.put("currency_type", currencyType);
            }
            order.put("virtual_currency_amount", virtualCurrencyAmount);
            if (payment != null && payment.length() != 0 && payment.length() <= 256) {
                order.put("payment", payment);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onChargeOnlySuccessOperation(order);
            }
        });
    }

    public static void chargeTo3rd(String orderId, long amount, String product, String payment) {
        // Forwards a charge to the optional third-party reporters on the caller's thread, outside
        // the worker queue. When nothing is configured, or init has not loaded the classes, every
        // report is skipped.
        String chargeConversionID = null;
        String chargeLabel = null;
        String value = null;
        try {
            // The amount is divided by 100 to form the reported value: 1999 gives "19.99" and 100
            // gives "1.0".
            value = String.valueOf(amount / (double)100);
            if (configClass != null) {
                chargeConversionID = (String) configClass.getField("chargeConversionID").get(null);
                chargeLabel = (String) configClass.getField("chargeLabel").get(null);
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (ClassCastException e) {
        }
        try {
            // The conversion report needs both config ids. The remarketing report below needs only
            // chargeConversionID and sends action_type charge with the same value.
            if (googleClass != null && chargeConversionID != null && chargeLabel != null && value != null) {
                googleClass.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, String.class, String.class, boolean.class}).invoke(null, context, chargeConversionID, chargeLabel, value, true);
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            if (googleRemarket != null && chargeConversionID != null && value != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action_type", "charge");
                params.put("value", value);
                googleRemarket.getMethod("reportWithConversionId", new Class<?>[]{Context.class, String.class, Map.class}).invoke(null, context, chargeConversionID, params);
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            // The charge goal is reported whenever the analytics class exists, with no config id
            // needed.
            if (inMobiAnalytics != null) {
                inMobiAnalytics.getMethod("reportCustomGoal", new Class<?>[]{String.class}).invoke(null, "charge");
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }
    }

    /** [×] 统计二次活跃。 */
    @Deprecated
    public static synchronized void onSecondActive() {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // Queues a second_active event for the device tracker, which works even before setUser.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onSecondActiveOperation();
            }
        });
    }

    /** [×] 统计奖励。
     * @param virtualCurrencyAmount 奖励虚拟货币数量
     * @param reason 虚拟货币奖励的理由
     */
    @Deprecated
    public static synchronized void onReward(long virtualCurrencyAmount, String reason) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // Rewards must be positive. The worker fills a missing reason with undefined and sends the
        // event only to the player tracker.
        if (virtualCurrencyAmount <= 0) {
            log("virtualCurrencyAmount is illegal.");
            return;
        }

        final JSONObject reward = new JSONObject();
        try {
            reward.put("virtual_currency_amount", virtualCurrencyAmount);
            if (reason != null && reason.length() != 0 && reason.length() <= 256) {
                reward.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onRewardOperation(reward);
            }
        });
    }

    /** [×] 统计关卡或任务开始。此方法已不再支持。
     * @param missionId 任务（关卡）ID。
     * @param missionType 任务（关卡）类型。
     */
    @Deprecated
    public static synchronized void onMissionStart(String missionId, String missionType) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // These mission calls still send events. Start sends mission_start and records the start
        // time; finish or fail later reports the elapsed seconds.
        if (missionId == null || missionId.length() == 0 || missionId.length() > 256) {
            log("missionId is illegal.");
            return;
        }

        final JSONObject mission = new JSONObject();
        try {
            mission.put("mission_id", missionId);
            if (missionType != null && missionType.length() != 0 && missionType.length() <= 256) {
                mission.put("mission_type", missionType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onMissionStartOperation(mission);
            }
        });
    }

    /** [×] 统计关卡或任务结束。此方法已不再支持。
     * @param missionId 任务（关卡）ID。
     */
    @Deprecated
    public static synchronized void onMissionFinish(String missionId) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (missionId == null || missionId.length() == 0 || missionId.length() > 256) {
            log("missionId is illegal.");
            return;
        }

        final JSONObject mission = new JSONObject();
        try {
            mission.put("mission_id", missionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onMissionFinishOperation(mission);
            }
        });
    }

    /** [×] 统计关卡或任务失败。此方法已不再支持。
     * @param missionId 任务（关卡）ID。
     * @param reason 任务（关卡）失败的理由。
     */
    @Deprecated
    public static synchronized void onMissionFail(String missionId, String reason) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (missionId == null || missionId.length() == 0 || missionId.length() > 256) {
            log("missionId is illegal.");
            return;
        }

        final JSONObject mission = new JSONObject();
        try {
            mission.put("mission_id", missionId);
            if (reason != null && reason.length() != 0 && reason.length() <= 256) {
                mission.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onMissionFailOperation(mission);
            }
        });
    }

    /** [×] 统计物品购买行为。此方法已不再支持。
     * @param item 购买的物品
     * @param count 购买的物品数量
     * @param cost 使用的货币量
     */
    @Deprecated
    public static synchronized void onItemPurchase(String item, int count, long cost) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (item == null || item.length() == 0 || item.length() > 256) {
            log("item is illegal.");
            return;
        }

        // Purchases need a positive count and a non-negative cost; the worker sends item_purchase
        // to the player tracker.
        if (count <= 0 || cost < 0) {
            log("count or cost is illegal.");
            return;
        }

        final JSONObject item_purchase = new JSONObject();
        try {
            item_purchase.put("item", item);
            item_purchase.put("count", count);
            item_purchase.put("cost", cost);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onItemPurchaseOperation(item_purchase);
            }
        });
    }

    /** [×] 统计物品消费行为。此方法已不再支持。
     * @param item 消费的物品
     * @param count 消费的物品数量
     */
    @Deprecated
    public static synchronized void onItemUse(String item, int count) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        if (item == null || item.length() == 0 || item.length() > 256) {
            log("item is illegal.");
            return;
        }

        // Only positive counts are accepted; the worker sends item_use to the player tracker.
        if (count <= 0) {
            log("count is illegal.");
            return;
        }

        final JSONObject item_use = new JSONObject();
        try {
            item_use.put("item", item);
            item_use.put("count", count);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onItemUseOperation(item_use);
            }
        });
    }

    /** [×] 记录服务器连接日志。此方法已不再支持。
     * @param connectMillis 服务器连接耗时(毫秒)。
     * @param success 服务器连接是否成功。
     * @param code 服务器返回码。
     */
    @Deprecated
    public static synchronized void serverHealth(long connectMillis, boolean success, String code) {
        if (threadPool == null) {
            log("please call init first.");
            return;
        }

        // Health samples go to the device tracker, so they do not need setUser. A connectMillis of
        // 0 is allowed.
        if (connectMillis < 0) {
            log("connectMillis is illegal.");
            return;
        }

        final JSONObject server_health = new JSONObject();
        try {
            server_health.put("connect_millis", connectMillis);
            server_health.put("success", success);
            if (code != null && code.length() != 0 && code.length() <= 256) {
                server_health.put("code", code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                serverHealthOperation(server_health);
            }
        });
    }

    /**
     * [√] 对应生命周期onResume的位置调用。
     */
    public static synchronized void onResume(final Activity activity) {
        // Before init, or with a null activity, the call is ignored without logging.
        if (threadPool == null) {
            return;
        }

        if (activity != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    onResumeOperation(activity);
                }
            });
        }
    }

    /**
     * [√] 对应生命周期onStop的位置调用。
     */
    public static synchronized void onStop(final Activity activity) {
        if (threadPool == null) {
            return;
        }

        // Should be paired with onResume for the same activity, because the worker tracks visible
        // activities by class name.
        if (activity != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    onStopOperation(activity);
                }
            });
        }
    }

    private static void setUserOperation(final JSONObject properties) {
        // Creates the player tracker on first use. A different id triggers a reset and a full
        // identify; every call then sends login events and may record the id as logged in.
        if (tyrantdbUser == null) {
            tyrantdbUser = new Tyrantdb();
            tyrantdbUser.setAccount(context, account, module, "game_user", false);
        }

        try {
            String userid = properties.getString("user_id");
            // Comparing with the tracker's current identity means setUser for the same player
            // keeps open orders, missions and the level, while switching players discards them.
            if (!userid.equals(tyrantdbUser.getIdentify())) {
                level = null;
                levelDate = null;
                orders = new HashMap<String, JSONObject>();
                lastOrderId = null;
                missions = new HashMap<String, JSONObject>();

                // user_id 已作为标识使用，从属性中移除；没有昵称时记为 undefined。
                properties.remove("user_id");
                if (!properties.has("user_name")) {
                    properties.put("user_name", "undefined");
                }

                properties.put("identifyType", "user");
                properties.put("device", "Android");
                if (channel != null) {
                    properties.put("channel", channel);
                }
                properties.put("width", width);
                properties.put("height", height);
                properties.put("device_name", deviceName);
                properties.put("system_version", systemVersion);
                properties.put("provider", provider);
                properties.put("network", network);
                properties.put("ver", gameVersion);
                properties.put("ga_ver", version);
                if (AAID != null) {
                    properties.put("device_id2", AAID);
                }
                if (ANID != null) {
                    properties.put("device_id3", ANID);
                }
                properties.put("install_uuid", installUUID);
                properties.put("persist_uuid", persistUUID);
                // mobile_identify links this player identity to the device identity created in
                // initOperation.
                properties.put("mobile_identify", tyrantdbMobile.getIdentify());
                tyrantdbUser.identify(userid, properties);
            }

            // The maps are also created here because a matching id skips the reset block, yet the
            // order and mission operations need them non-null once tyrantdbUser exists.
            if (orders == null) {
                orders = new HashMap<String, JSONObject>();
            }

            if (missions == null) {
                missions = new HashMap<String, JSONObject>();
            }

            JSONObject event = new JSONObject();
            event.put("identifyType", "user");
            event.put("device", "Android");
            event.put("width", width);
            event.put("height", height);
            event.put("device_name", deviceName);
            event.put("system_version", systemVersion);
            event.put("provider", provider);
            event.put("network", network);
            event.put("ver", gameVersion);
            event.put("ga_ver", version);
            if (AAID != null) {
                event.put("device_id2", AAID);
            }
            if (ANID != null) {
                event.put("device_id3", ANID);
            }
            event.put("install_uuid", installUUID);
            event.put("persist_uuid", persistUUID);
            event.put("mobile_identify", tyrantdbMobile.getIdentify());
            // Login goes to the player tracker with device fields. The device-side login below
            // carries user_id, so the device side records which player logged in.
            tyrantdbUser.event("login", event);

            JSONObject mobileEvent = new JSONObject();
            mobileEvent.put("user_id", userid);
            mobileEvent.put("identifyType", "mobile");
            mobileEvent.put("ga_ver", version);
            mobileEvent.put("device", "Android");
            if (AAID != null) {
                mobileEvent.put("device_id2", AAID);
            }
            if (ANID != null) {
                mobileEvent.put("device_id3", ANID);
            }
            mobileEvent.put("install_uuid", installUUID);
            mobileEvent.put("persist_uuid", persistUUID);
            tyrantdbMobile.event("login", mobileEvent);

            // The set holds at most 100 ids; once full, new ids are neither stored nor counted.
            // Each new id is written to preferences and to the file, then user_count goes to the
            // device tracker: a third distinct player gives user_count 3.
            if (!loggedUsers.contains(userid) && loggedUsers.size() < 100) {
                loggedUsers.add(userid);
                String loggedUsersString = hashSetToBase64(loggedUsers);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                defaultSharedPreferences.edit().putString(loggedUsersKey, loggedUsersString).commit();
                sdStorage.writeProperties(loggedUsersKey, loggedUsersString);

                JSONObject countProperties = new JSONObject();
                countProperties.put("identifyType", "mobile");
                countProperties.put("device", "Android");
                countProperties.put("ga_ver", version);
                countProperties.put("user_count", loggedUsers.size());
                if (AAID != null) {
                    countProperties.put("device_id2", AAID);
                }
                if (ANID != null) {
                    countProperties.put("device_id3", ANID);
                }
                countProperties.put("install_uuid", installUUID);
                countProperties.put("persist_uuid", persistUUID);
                tyrantdbMobile.setProperties(countProperties);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setLevelOperation(final JSONObject properties) {
        // A level event is sent on every call, even when the level is unchanged. cost_time is
        // added only for a step of exactly one with a known previous change time.
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            Integer updateLevel = properties.getInt("level");
            properties.put("ga_ver", version);
            properties.put("identifyType", "user");
            properties.put("device", "Android");
            // Trace after a player change: level 5 is stored with no date. Level 6 sets levelDate
            // but adds no cost_time. Level 7 adds cost_time in seconds since the 5-to-6 change. A
            // jump from 7 to 9 adds none but resets levelDate.
            if (level == null || !updateLevel.equals(level)) {
                // 如果是刚好升一级，则统记耗时，否则跳级，不做耗时统记。
                if (level != null && levelDate != null && updateLevel - level == 1) {
                    long costTime = (System.currentTimeMillis() - levelDate.getTime()) / 1000;
                    properties.put("cost_time", costTime);
                }

                // levelDate is set only when a previous level exists, so the first level after a
                // player change starts no timer.
                if (level != null) {
                    levelDate = new Date();
                }

                level = updateLevel;
            }

            tyrantdbUser.event("level", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setServerOperation(final JSONObject properties) {
        // Adds the shared ga_ver, identifyType and device keys. The event is still sent if adding
        // a key fails.
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            properties.put("ga_ver", version);
            properties.put("identifyType", "user");
            properties.put("device", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tyrantdbUser.event("server", properties);
    }

    private static void onEventOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            String event_name = json.getString("event_name");
            JSONObject properties;
            // getJSONObject throws when no properties were attached, and that case is turned into
            // null here.
            try {
                properties = json.getJSONObject("properties");
            } catch (JSONException e) {
                properties = null;
            }

            if (properties == null) {
                properties = new JSONObject();
            } else {
                // Copying through toString leaves the caller's properties object unchanged when
                // event_name and the shared keys are added.
                properties = new JSONObject(properties.toString());
            }

            properties.put("event_name", event_name);
            properties.put("ga_ver", version);
            properties.put("identifyType", "user");
            properties.put("device", "Android");
            tyrantdbUser.event("custom_event", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onChargeRequestOperation(final JSONObject order) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        // Once 100 requests are pending, new ones are dropped with a log. Entries leave the map
        // only through success or fail, or when setUserOperation switches players.
        if (orders.size() >= 100){
            log("Too many orders are not finished.");
            return;
        }

        try {
            String order_id = order.getString("order_id");
            // Optional fields default to undefined, so the stored order has every key when it is
            // reported on success.
            if (!order.has("product")) {
                order.put("product", "undefined");
            }
            if (!order.has("currency_type")) {
                order.put("currency_type", "undefined");
            }
            if (!order.has("payment")) {
                order.put("payment", "undefined");
            }

            // A second request with the same id replaces the first.
            orders.put(order_id, order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onChargeSuccessOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            String order_id = json.getString("order_id");
            JSONObject order = orders.get(order_id);

            // The pending entry is removed even when the report is skipped, so each request is
            // reported at most once. An unknown id, or the id just reported, sends nothing.
            orders.remove(order_id);
            if (order != null && !order_id.equals(lastOrderId)) {
                order.put("ga_ver", version);
                order.put("device", "Android");
                if (AAID != null) {
                    order.put("device_id2", AAID);
                }
                if (ANID != null) {
                    order.put("device_id3", ANID);
                }
                order.put("install_uuid", installUUID);
                order.put("persist_uuid", persistUUID);

                // The same object is sent twice: once with identifyType mobile and once with user,
                // so both trackers record the charge.
                order.put("identifyType", "mobile");
                tyrantdbMobile.event("charge", order);

                order.put("identifyType", "user");
                tyrantdbUser.event("charge", order);

                lastOrderId = order_id;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onChargeFailOperation(final JSONObject order) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            String order_id = order.getString("order_id");
            // Only forgets the pending order; a failure produces no event.
            orders.remove(order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onChargeOnlySuccessOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        String order_id = null;
        try {
            order_id = json.getString("order_id");
        } catch (JSONException e) {
        }

        try {
            // Shares lastOrderId with onChargeSuccessOperation, so a request-and-success followed
            // by an only-success with the same id is reported once. Undefined ids skip this check
            // and never update lastOrderId.
            if (order_id == null || order_id.length() == 0) {
                json.put("order_id", "undefined");
            } else {
                if (order_id.equals(lastOrderId)) {
                    return;
                }

                lastOrderId = order_id;
            }

            if (!json.has("product")) {
                json.put("product", "undefined");
            }

            if (!json.has("currency_type")) {
                json.put("currency_type", "undefined");
            }

            if (!json.has("payment")) {
                json.put("payment", "undefined");
            }
            json.put("ga_ver", version);
            json.put("device", "Android");
            if (AAID != null) {
                json.put("device_id2", AAID);
            }
            if (ANID != null) {
                json.put("device_id3", ANID);
            }
            json.put("install_uuid", installUUID);
            json.put("persist_uuid", persistUUID);

            json.put("identifyType", "mobile");
            tyrantdbMobile.event("charge", json);

            json.put("identifyType", "user");
            tyrantdbUser.event("charge", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onSecondActiveOperation() {
        try {
            // Needs no player; only the device identifiers and the device tracker are used.
            JSONObject json = new JSONObject();
            json.put("identifyType", "mobile");
            json.put("ga_ver", version);
            json.put("device", "Android");
            if (AAID != null) {
                json.put("device_id2", AAID);
            }
            if (ANID != null) {
                json.put("device_id3", ANID);
            }
            json.put("install_uuid", installUUID);
            json.put("persist_uuid", persistUUID);
            tyrantdbMobile.event("second_active", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onRewardOperation(final JSONObject reward) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            // The reason defaults to undefined; the event goes only to the player tracker.
            if (!reward.has("reason")) {
                reward.put("reason", "undefined");
            }

            reward.put("ga_ver", version);
            reward.put("identifyType", "user");
            reward.put("device", "Android");
            tyrantdbUser.event("reward", reward);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onMissionStartOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        // At most 100 missions can be open. Further starts are dropped with a log, and no start
        // event is sent for them.
        if (missions.size() >= 100){
            log("Too many missions are not finished.");
            return;
        }

        try {
            String mission_id = json.getString("mission_id");
            if (!json.has("mission_type")) {
                json.put("mission_type", "undefined");
            }

            // A separate object is sent so that the Date added below is not part of the start
            // event.
            JSONObject mission = new JSONObject();
            mission.put("mission_id", mission_id);
            mission.put("mission_type", json.getString("mission_type"));
            mission.put("identifyType", "user");
            mission.put("device", "Android");
            mission.put("ga_ver", version);
            tyrantdbUser.event("mission_start", mission);

            // A java.util.Date object is stored in the JSONObject itself. Finish and fail read it
            // back with a cast and remove the date key before sending.
            json.put("date", new Date());
            missions.put(mission_id, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onMissionFinishOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            // Finishing an unknown or already ended mission sends nothing. Cost is whole seconds
            // since the start: a start at 10:00:00.000 and a finish at 10:01:30.900 give 90.
            String mission_id = json.getString("mission_id");
            JSONObject mission = missions.get(mission_id);
            if (mission != null && mission.has("date")) {
                Date date = (Date)mission.get("date");
                missions.remove(mission_id);
                long costTime = (System.currentTimeMillis() - date.getTime()) / 1000;
                mission.put("cost", costTime);
                mission.remove("date");
                mission.put("ga_ver", version);
                mission.put("identifyType", "user");
                mission.put("device", "Android");
                tyrantdbUser.event("mission_finish", mission);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onMissionFailOperation(final JSONObject json) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            // Like finish, but adds the failure reason or undefined. The mission is removed, so a
            // later finish for the same id sends nothing.
            String mission_id = json.getString("mission_id");
            JSONObject mission = missions.get(mission_id);
            if (mission != null && mission.has("date")) {
                Date date = (Date)mission.get("date");
                missions.remove(mission_id);
                long costTime = (System.currentTimeMillis() - date.getTime()) / 1000;
                mission.put("cost", costTime);
                if (!json.has("reason")) {
                    mission.put("reason", "undefined");
                } else {
                    mission.put("reason", json.getString("reason"));
                }
                mission.remove("date");
                mission.put("ga_ver", version);
                mission.put("identifyType", "user");
                mission.put("device", "Android");
                tyrantdbUser.event("mission_fail", mission);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onItemPurchaseOperation(final JSONObject item_purchase) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            // Adds the shared keys, then sends item_purchase to the player tracker even if adding
            // a key failed.
            item_purchase.put("ga_ver", version);
            item_purchase.put("identifyType", "user");
            item_purchase.put("device", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tyrantdbUser.event("item_purchase", item_purchase);
    }

    private static void onItemUseOperation(final JSONObject item_use) {
        if (tyrantdbUser == null) {
            log("please call setUser first");
            return;
        }

        try {
            item_use.put("ga_ver", version);
            item_use.put("identifyType", "user");
            item_use.put("device", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tyrantdbUser.event("item_use", item_use);
    }

    private static void serverHealthOperation(final JSONObject server_health) {
        try {
            // Needs no player. user_identify is added only when a player tracker exists, and the
            // system version, carrier and network go under cur_ keys.
            if (!server_health.has("code")) {
                server_health.put("code", "undefined");
            }

            if (tyrantdbUser != null) {
                server_health.put("user_identify", tyrantdbUser.getIdentify());
            }
            server_health.put("cur_sys_ver", systemVersion);
            server_health.put("cur_pro", provider);
            server_health.put("cur_net", network);
            server_health.put("identifyType", "mobile");
            server_health.put("ga_ver", version);
            server_health.put("device", "Android");
            if (AAID != null) {
                server_health.put("device_id2", AAID);
            }
            if (ANID != null) {
                server_health.put("device_id3", ANID);
            }
            server_health.put("install_uuid", installUUID);
            server_health.put("persist_uuid", persistUUID);
            tyrantdbMobile.event("server_health", server_health);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onResumeOperation(Activity activity) {
        // Only the resume that takes the visible set from empty to one entry affects the session;
        // switching between activities does nothing else. A pending session-end thread is
        // cancelled first.
        String activityName = activity.getClass().getName();
        boolean firstActivity = activities.size() == 0;
        activities.add(activityName);
        if (firstActivity) {

            Date currentDate = new Date();
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }

            // A pause of 30 seconds or less continues the same session; a longer one starts a new
            // one. Trace: stop at 600 s and resume at 620 s keeps startDate. Resume at 700 s
            // resets startDate, after the session-end thread reported at 630 s.
            if (startDate == null) {
                startDate = new Date();
                pauseDate = null;
            } else if (pauseDate != null) {
                // 暂停超过30秒则视为新的会话
                if (System.currentTimeMillis() - pauseDate.getTime() <= 1000 * 30) {
                    pauseDate = null;
                } else {
                    log("Start with a new session.");
                    startDate = currentDate;
                    pauseDate = null;
                }
            }
        }
    }

    private static void onStopOperation(Activity activity) {
        String activityName = activity.getClass().getName();
        // Removal is by class name, so two visible instances of one class count once. When the set
        // empties, pauseDate is set and a session-end thread starts.
        activities.remove(activityName);
        if (activities.size() == 0) {
            log("all activities stopped.");
            pauseDate = new Date();

            // Any earlier pending thread is interrupted so that only the newest one waits.
            if (thread != null){
                thread.interrupt();
            }

            // 30秒内未恢复则结束会话并上报游戏时长
            thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // When the sleep completes, play_time is the whole seconds from startDate
                        // to pauseDate: start at 0 and stop at 600 s gives 600. An interrupt
                        // during the sleep means an activity came back, and nothing is sent.
                        Thread.sleep(1000 * 30);
                        log("session end.");
                        // Locals read the shared dates once. Zero or negative durations are not
                        // reported.
                        Date pause = pauseDate;
                        Date start = startDate;
                        if (pause != null && start != null) {
                            long seconds = (pause.getTime() - start.getTime()) / 1000;
                            if (seconds > 0) {
                                JSONObject payload = new JSONObject();
                                try {
                                    payload.put("play_time", seconds);
                                    payload.put("ga_ver", version);
                                    payload.put("device", "Android");
                                    if (AAID != null) {
                                        payload.put("device_id2", AAID);
                                    }
                                    if (ANID != null) {
                                        payload.put("device_id3", ANID);
                                    }
                                    payload.put("install_uuid", installUUID);
                                    payload.put("persist_uuid", persistUUID);
                                    // The player tracker gets the event only when one exists. The
                                    // same payload object is reused, with identifyType overwritten
                                    // to mobile for the device tracker.
                                    if (tyrantdbUser != null) {
                                        payload.put("identifyType", "user");
                                        tyrantdbUser.event("play_game", payload);
                                    }
                                    payload.put("identifyType", "mobile");
                                    tyrantdbMobile.event("play_game", payload);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        log("session continue.");
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Turns the stored Base64 string back into the logged-users set. Null input, bad Base64, a
     * failed read or a disallowed class all end in an empty set instead of an exception.
     */
    private static HashSet<String> base64ToHashSet(String s) {
        HashSet<String> hashSet = new HashSet<String>();
        if (s == null) {
            return hashSet;
        }

        Object toReturnValue;

        ObjectInputStream objectInputStream = null;
        try {
            String base64 = s;
            byte [] data = Base64.decode(base64, Base64.DEFAULT);
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only HashSet and String may be resolved. Any other class in the stream
                    // throws InvalidClassException, and the catch below turns that into an empty
                    // result.
                    if (!HashSet.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in logged users");
                    }
                    return super.resolveClass(desc);
                }
            };
            HashSet<String> objectHashSet = (HashSet<String>) objectInputStream.readObject();

            toReturnValue = objectHashSet;
        } catch (Exception e) {
            new Exception("Decode logged users failed.", e).printStackTrace();
            toReturnValue = null;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturnValue != null) {
            try {
                HashSet<Object> oldHashSet = (HashSet<Object>)toReturnValue;
                // Elements are copied one by one into a new set, so a non-String element raises
                // ClassCastException here. Elements copied before it stay in the result.
                for (Object object : oldHashSet) {
                    hashSet.add((String) object);
                }
            } catch (ClassCastException e) {
                new Exception("Decode logged users failed.", e).printStackTrace();
            }

        }

        return hashSet;
    }

    /**
     * Inverse of base64ToHashSet: Java serialization of the set, then Base64 with DEFAULT flags,
     * whose line breaks the decoder accepts. Returns null for a null set or a failed write.
     */
    private static String hashSetToBase64(HashSet<String> hashSet) {
        if (hashSet == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        Object toReturnValue;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(hashSet);
            // flush pushes the buffered object data into the byte array before it is read out.
            objectOutputStream.flush();

            byte[] array = byteArrayOutputStream.toByteArray();
            String base64 = Base64.encodeToString(array, Base64.DEFAULT);

            toReturnValue = base64;
        } catch (Exception e) {
            new Exception("encode logged users failed.", e).printStackTrace();
            toReturnValue = null;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return (String) toReturnValue;
    }

    private static void log(String log) {
        // All diagnostics go to Logcat at debug level under one tag.
        Log.d("TyrantdbGameTracker", log);
    }

    // 按东八区计算两个时间相差的天数，不小于0
    private static long daysBetween(long firstDate, long secondDate) {
        // Adding 8 hours before dividing by one day counts days from UTC+8 midnight. First 0 ms
        // and second 57,600,000 ms, which is 16:00 UTC, give day numbers 0 and 1, so the result is
        // 1 although only 16 hours passed.
        long first = (firstDate + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        long second = (secondDate + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        long days = second - first;
        if (days < 0) {
            days = 0;
        }

        return days;
    }

    private static boolean checkAndRequestPermissions(Activity activity) {
        // Collects the permissions not yet granted and requests all of them in one call. It
        // returns true only when a request was made, which tells initOperation to wait for the
        // callback.
        List<String> permissionsList = new ArrayList<String>();
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        int listSize = permissionsList.size();
        if (listSize > 0) {
            String[] permissionsToRequest = new String[listSize];
            for (int i = 0; i < listSize; i++) {
                permissionsToRequest[i] = permissionsList.get(i);
            }
            ActivityCompat.requestPermissions(activity, permissionsToRequest, permissionRequestId);
            return true;
        } else {
            return false;
        }
    }

    private static int getTargetSdkVersion() {
        // Reads the app's own targetSdkVersion; it returns 0 when the package info cannot be
        // found.
        int apiLevel = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                apiLevel = applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return apiLevel;
    }
}
