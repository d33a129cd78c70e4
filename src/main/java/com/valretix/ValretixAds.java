/*
 * Holds the ad SDK's process-wide state and drives its session lifecycle through static methods.
 * init checks its arguments and stores landing time, app key, context and session id in
 * ClientProperties. It then reports a start event, builds per-package cache folders, prunes old
 * files, starts a five-second heartbeat on the main looper and registers a connectivity receiver,
 * in that order. The host's onStart, onPause, onResume, onStop and onDestroy calls forward to the
 * video ad when one is registered in ClientProperties.sdkMap. onStop and onResume, through a
 * one-minute timer and needRefresh, decide whether returning to the foreground begins a new
 * session, and onDestroy undoes init so it can run again.
 */
package com.valretix;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.utils.EnvironmentJudge;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.adx.AdxAdNativeSDK;
import com.valretix.adx.AdxAdVideoSDK;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class ValretixAds {

    private static final String TAG = "ValretixAds_" + ValretixAds.class.getSimpleName();

    /**
     * Set true only as the last step of init and reset by onDestroy; while it is true, another
     * init call returns early.
     */
    private static boolean sIsInit;

    /**
     * Pending exit timer created by onStop; onResume and onDestroy cancel it.
     */
    private static Timer sTimer;
    /**
     * Main-looper handler for the heartbeat; sendMessage dereferences it, so handler() must run
     * first.
     */
    private static Handler sHandler;
    private static BroadcastReceiver sBroadcastReceiver;
    private static final int NEXT_ONE = 0X1;
    /**
     * Set by the exit timer after 60 seconds in background; onResume reads it to start a fresh
     * session and then clears it.
     */
    private static boolean needRefresh;

    /**
     * True on API level 14 and higher; on older systems init returns without changing any state.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Throws RuntimeException for a null context or an empty appkey before any state is touched.
     * ClientProperties is filled before the permission checks and helpers below because they all
     * read the application context from it.
     */
    public static void init(Context context, String appkey) {
        long start = System.currentTimeMillis();
        LogUtil.i("ValretixAds_PRODUCT_INFO", "Version:"+ValretixAdsConfig.SDK_VERSION+" productName:"+ValretixAdsConfig.PRODUCT_NAME);

        // make sure that global config info.
        if (null == context) {
            LogUtil.e(TAG, "Error while initializing Valretix Ads: null context, halting Valretix Ads init");
            throw new RuntimeException("Error while initializing ValretixVideo Ads: null context, halting Valretix Ads init");
        }
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "Error while initializing Valretix Ads: empty appkey ID, halting Valretix Ads init");
            throw new RuntimeException("Error while initializing Valretix Ads: empty appkey ID, halting Valretix Ads init");
        }
        // Unsupported android system version.
        if (!isSupported()) {
            LogUtil.e(TAG, "Can not support current android version!");
            return ;
        }
        // avoid repeat init.
        if (sIsInit) {
            LogUtil.i(TAG, "ValretixAds is already initialized. Repeated initialization will do nothing.");
            return ;
        }

        // 先请求服务器时间
        HttpHelper.getInstance().getServerTime();
        ClientProperties.setLandingTime();
        ClientProperties.setAppKey(appkey);
        ClientProperties.setApplicationContext(context.getApplicationContext());
        ClientProperties.setSessionId();

        // A missing permission or unmounted storage is only logged; init continues and still tries
        // to create the cache folders.
        if (!checkPermissionAndExternalStoreReady(ClientProperties.getApplicationContext())) {
            LogUtil.e(TAG, "SDCard is unmounted or is not writable!");
        }
        if (!checkPhoneStatePermission(ClientProperties.getApplicationContext())) {
            LogUtil.e(TAG, "Read phone state permission error!");
        }

        EnvironmentJudge.environmentChange();
        initComponent();
        initStorageSpace();
        // handler() must come before sendMessage(), which posts the first tick on sHandler.
        handler();
        sendMessage();
        registerBroadcastReceiver();
        // 初始化成功
        sIsInit = true;
        Log.e(TAG, "SDK 初始化时间: " + (System.currentTimeMillis() - start) + "ms");
    }

    public static boolean isInit() {
        return sIsInit;
    }

    /**
     * Returns false if either the write permission is missing or external storage is not mounted.
     */
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean checkPhoneStatePermission(Context context) {
        return ContextUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Posts start event "15" for the new session. If the heartbeat from an earlier run left an
     * elapsed time above zero and a session id in preferences, this posts event "18" with them and
     * deletes both keys, so that session is reported once.
     */
    private static void initComponent() {
        if (!sIsInit) {
            // Sets up PrefUtil before its static get and put calls here and in the heartbeat.
            PrefUtil.getInstance(ClientProperties.getApplicationContext() , ValretixAdsConfig.PRODUCT_NAME);
            ReportHelper.getInstance().init(ClientProperties.getApplicationContext(), ClientProperties.getAppKey());
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15").setAdType(0);
            ReportHelper.getInstance().postReport(builder);

            //退出上传
            if (PrefUtil.getInt(ValretixAdsConfig.LAST_EVENT_TIME) > 0 && !TextUtils.isEmpty(PrefUtil.getString(ValretixAdsConfig.LAST_SESSION_ID))) {
                ReportHelper.Builder builder2 = new ReportHelper.Builder()
                        .setEventType("18")
                        .setAdType(0)
                        .setEventTime(PrefUtil.getInt(ValretixAdsConfig.LAST_EVENT_TIME))
                        .setSessionId(PrefUtil.getString(ValretixAdsConfig.LAST_SESSION_ID));
                ReportHelper.getInstance().postReport(builder2);
                PrefUtil.delete(ValretixAdsConfig.LAST_EVENT_TIME);
                PrefUtil.delete(ValretixAdsConfig.LAST_SESSION_ID);
            }
        }
    }

    /**
     * Builds every cache path from AD_ROOT_PATH, creates the folders and then removes stale files.
     * The Native/Platform folder is emptied whatever the file ages; the others go through
     * deleteFileByTimeStamp, with Html listed using the flag true and the rest false.
     */
    private static void initStorageSpace() {
        if (sIsInit) {
            return;
        }
        String packageName = ClientProperties.getApplicationContext().getPackageName();
        // Resets the root before appending the package name, so a second init after onDestroy does
        // not append the name twice. With package "com.example.game", the root becomes
        // SDCARD_ROOT_DIR + "valretix/com.example.game/".
        if (!ValretixAdsConfig.AD_ROOT_PATH.equals(ValretixAdsConfig.SDCARD_ROOT_DIR + "valretix/")) {
            ValretixAdsConfig.AD_ROOT_PATH = ValretixAdsConfig.SDCARD_ROOT_DIR + "valretix/";
        }
        ValretixAdsConfig.AD_ROOT_PATH += packageName + "/";
        LogUtil.d(TAG, "AD_ROOT_PATH: " + ValretixAdsConfig.AD_ROOT_PATH);

        // Each sub path is rebuilt from the new root, replacing the values from
        // ValretixAdsConfig's field initializers.
        ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Interstitial/";
        LogUtil.d(TAG, "AD_INTERSTITIAL_ROOT_PATH: " + ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH);

        ValretixAdsConfig.AD_SPLASH_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Splash/";
        LogUtil.d(TAG, "AD_SPLASH_ROOT_PATH: " + ValretixAdsConfig.AD_SPLASH_ROOT_PATH);

        ValretixAdsConfig.AD_VIDEO_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Video/";
        LogUtil.d(TAG, "AD_VIDEO_ROOT_PATH: " + ValretixAdsConfig.AD_VIDEO_ROOT_PATH);

        ValretixAdsConfig.AD_HTML_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Html/";
        LogUtil.d(TAG, "AD_HTML_ROOT_PATH: " + ValretixAdsConfig.AD_HTML_ROOT_PATH);

        ValretixAdsConfig.AD_NATIVE_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Native/";
        LogUtil.d(TAG, "AD_NATIVE_ROOT_PATH: " + ValretixAdsConfig.AD_NATIVE_ROOT_PATH);

        ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH = ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "Platform/";
        LogUtil.d(TAG, "AD_NATIVE_PLATFORM_PATH: " + ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH);

        ValretixAdsConfig.AD_APK_ROOT_PATH = ValretixAdsConfig.AD_ROOT_PATH + "Apk/";
        LogUtil.d(TAG, "AD_APK_ROOT_PATH: " + ValretixAdsConfig.AD_APK_ROOT_PATH);

        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_HTML_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_NATIVE_ROOT_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH);
        FileUtil.createOrExistsDir(ValretixAdsConfig.AD_APK_ROOT_PATH);

        // 删除无效文件
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH, false));
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_VIDEO_ROOT_PATH, false));
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_HTML_ROOT_PATH, true));
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_SPLASH_ROOT_PATH, false));
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_NATIVE_ROOT_PATH, false));
        // This folder is cleared in full on each init, not by age.
        FileUtil.deleteFilesInDir(ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH);
        deleteFileByTimeStamp(FileUtil.listFilesInDir(ValretixAdsConfig.AD_APK_ROOT_PATH, false));
    }

    /**
     * Deletes only regular files last modified more than LIFTCYCLE milliseconds ago and leaves
     * directories alone. With 604800000, a file modified 8 days ago (691200000 ms) is deleted and
     * one from 6 days ago is kept. A null or empty list does nothing, and a failed delete is
     * logged while the loop goes on.
     */
    private static void deleteFileByTimeStamp(List<File> files) {
        long currentTime = System.currentTimeMillis();
        if (null == files || files.isEmpty()) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && currentTime - f.lastModified() > ValretixAdsConfig.LIFTCYCLE) {
                try {
                    byte[] bytes = f.getPath().getBytes();
                    if (!f.delete()) {
                        LogUtil.w(TAG, "delete failed: " + new String(bytes, "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates and registers the receiver only once; a non-null sBroadcastReceiver means it is
     * registered, and onDestroy unregisters and clears it.
     */
    private static void registerBroadcastReceiver() {
        if (sBroadcastReceiver == null) {
            sBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (TextUtils.isEmpty(action)) {
                            LogUtil.w(TAG, "BroadcastReceiver#onReceive: intent failed.");
                            return;
                        }
                        // Only connectivity changes are forwarded: each ad object found in sdkMap
                        // under the video, DSP video, interstitial or DSP interstitial key
                        // receives the action string.
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            LogUtil.w(TAG, "BroadcastReceiver#onReceive: connectivity change.");
                            if(ClientProperties.sdkMap.size() > 0){
                                if (ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) {
                                    ((ValretixVideoAd) ClientProperties.sdkMap.get(ValretixAdsConfig.VIDEO)).onMessageReceived(action);
                                }
                                if (ClientProperties.sdkMap.containsKey(ValretixAdsConfig.DSP_VIDEO)) {
                                    ((AdxAdVideoSDK) ClientProperties.sdkMap.get(ValretixAdsConfig.DSP_VIDEO)).onMessageReceived(action);
                                }
                                if (ClientProperties.sdkMap.containsKey(ValretixAdsConfig.INTERSTITIAL)) {
                                    ((ValretixInterstitialAd) ClientProperties.sdkMap.get(ValretixAdsConfig.INTERSTITIAL)).onMessageReceived(action);
                                }
                                if (ClientProperties.sdkMap.containsKey(ValretixAdsConfig.DSP_INTERSTITIAL)) {
                                    ((AdxAdInterstitialSDK) ClientProperties.sdkMap.get(ValretixAdsConfig.DSP_INTERSTITIAL)).onMessageReceived(action);
                                }
                                if (ClientProperties.nativeName.size() > 0) {
                                    for (int i = 0; i < ClientProperties.nativeName.size(); i++) {
                                        String sn = ClientProperties.nativeName.get(i);
                                        // Names are matched by prefix: "native_1" goes to
                                        // ValretixNativeAd, while "dspnative_1" fails the "native"
                                        // test and reaches the second branch. Names with neither
                                        // prefix are skipped.
                                        if (sn.startsWith("native")) {
                                            ((ValretixNativeAd)ClientProperties.sdkMap.get(sn)).onMessageReceived(action);
                                        } else if (sn.startsWith("dspnative")) {
                                            ((AdxAdNativeSDK)ClientProperties.sdkMap.get(sn)).onMessageReceived(action);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            ClientProperties.getApplicationContext().registerReceiver(sBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Creates the main-looper handler once. Each NEXT_ONE tick stores the milliseconds since
     * landing time and the session id in preferences, then schedules the next tick. The stored
     * values are therefore about five seconds old at most, and initComponent reports them on the
     * next init if onDestroy did not delete them.
     */
    private static void handler(){
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case NEXT_ONE:
                            // The cast to int holds elapsed times up to Integer.MAX_VALUE ms,
                            // about 24.8 days.
                            PrefUtil.putInt(ValretixAdsConfig.LAST_EVENT_TIME, (int)(System.currentTimeMillis() - ClientProperties.getLandingTime()));
                            PrefUtil.putString(ValretixAdsConfig.LAST_SESSION_ID,ClientProperties.getSessionId());
                            sendMessage();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Queues one NEXT_ONE tick 5000 ms ahead; sHandler must be non-null, which holds from
     * handler() until onDestroy.
     */
    private static void sendMessage(){
        Message message = new Message();
        message.what = NEXT_ONE;
        sHandler.sendMessageDelayed(message, 5000L);
    }

    /**
     * Reports exit event "18" with ad type 0 for the current session.
     */
    private static void postExit() {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("18")
                .setAdType(0);
        ReportHelper.getInstance().postReport(builder);
    }

    /**
     * Forwards to ValretixVideoAd only when a video ad is registered under ValretixAdsConfig.VIDEO
     * in sdkMap; the other lifecycle methods follow the same rule.
     */
    public static void onStart() {
        LogUtil.d(TAG, "onStart");

        if(ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) ValretixVideoAd.onStart();
    }

    public static void onPause() {
        LogUtil.d(TAG, "onPause");
        if(ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) ValretixVideoAd.onPause();
    }

    /**
     * Cancelling the pending exit timer means an absence of under 60 seconds keeps the same
     * session. If the app is in the foreground and the timer already fired, this refreshes server
     * time, landing time and session id, clears the report helper's map and posts a new start
     * event "15".
     */
    public static void onResume() {
        LogUtil.d(TAG, "onResume");
        if(ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) ValretixVideoAd.onResume();
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
        if (!IdsUtil.isAppIsInBackground(ClientProperties.getApplicationContext()) && needRefresh ) {
            HttpHelper.getInstance().getServerTime();
            ClientProperties.setLandingTime();
            ClientProperties.setSessionId();
            ReportHelper.getInstance().clearMap();
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15").setAdType(0);
            ReportHelper.getInstance().postReport(builder);
        }
        // Cleared in every case, so a later resume starts a new session only after another full
        // minute in background.
        needRefresh = false;
    }

    /**
     * Starts the exit timer only when the app is reported as being in background, cancelling any
     * pending timer first so at most one is scheduled. After 60000 ms it posts the exit event and
     * sets needRefresh.
     */
    public static void onStop() {
        LogUtil.d(TAG, "onStop");
        if(ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) ValretixVideoAd.onStop();
        if (IdsUtil.isAppIsInBackground(ClientProperties.getApplicationContext())) {
            if (sTimer != null) {
                sTimer.cancel();
            }
            sTimer = new Timer();
            sTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    postExit();
                    needRefresh = true;
                }
            }, 60 * 1000);
        }
    }

    /**
     * Stops the timer and the heartbeat. Only if init had completed does it post the exit event
     * and delete the stored heartbeat values, so the next init reports no old session. The
     * receiver is unregistered inside try/catch, and sIsInit is reset so init can run again.
     */
    public static void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        if(ClientProperties.sdkMap.containsKey(ValretixAdsConfig.VIDEO)) ValretixVideoAd.onDestroy();

        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
        if (sIsInit) {
            if (sHandler != null) {
                sHandler.removeMessages(NEXT_ONE);
                sHandler = null;
            }
            postExit();

            PrefUtil.delete(ValretixAdsConfig.LAST_EVENT_TIME);
            PrefUtil.delete(ValretixAdsConfig.LAST_SESSION_ID);
        }

        try {
            if(sBroadcastReceiver != null) {
                ClientProperties.getApplicationContext().unregisterReceiver(sBroadcastReceiver);
                sBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClientProperties.onDestroy();
        sIsInit = false;
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }
}
