/*
 * Connects an interstitial ad SDK, whose entry class is com.uniplay.adsdk.InterstitialAd, to the
 * BasePlatform contract of preload, show and getStatusCode. preload first checks that the SDK
 * class can be loaded. It then stores the listener and activity and sends a report. On the UI
 * thread it creates one SDK ad and starts a load, and it spaces later loads more than 7000 ms
 * apart. The SDK callbacks move statusCode through its states, send report events and pass each
 * event to the caller's InterstitialAdEventListener with mOurBlockId. show displays the ad only
 * when the SDK reports it ready and statusCode is 2, so preload must run first.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

/**
 * Description : Uniplay 插屏广告
 */
public class UniplayInterstitial extends BasePlatform {

    /**
     * Sent as the DSP id in every report built by this class, and passed to onAdShow.
     */
    public static final String NAME = "\u0055\u006e\u0069\u0070\u006c\u0061\u0079";

    /**
     * Sent as the DSP version next to NAME in every report built by this class.
     */
    public static final String VERSION = "\u0035\u002e\u0037\u002e\u0034";

    /**
     * Loaded by name in preload to find out whether the SDK is present before any SDK type is
     * used.
     */
    public static final String CLASS_NAME = "com.uniplay.adsdk.InterstitialAd";

    /**
     * Tag
     */
    private static final String TAG = "ValretixAds_" + UniplayInterstitial.class.getSimpleName();

    /**
     * Created on the UI thread by the first preload that gets that far, then reused for every
     * later load; show does nothing while it is null.
     */
    private InterstitialAd         mInterstitialAd;
    /**
     * Replaced on each preload that passes the class check; the SDK callbacks read this field when
     * they fire, so the latest listener gets the events.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Overwritten by each preload but read only when the SDK ad is first built, so later
     * activities do not change the existing ad.
     */
    private Activity             mActivity;

    /**
     * 插屏广告的状态
     * 0: 初始状态
     * 1: 预载请求
     * 2: 缓存结束
     * 3: 展示成功
     * 4: 失败
     */
    private int statusCode      = 0;
    /**
     * Block id passed to the listener and the reports. Only show assigns it, so events that arrive
     * before the first show carry the initial value.
     */
    private String mOurBlockId   = "";
    /**
     * Key given to the SDK constructor; a preload with an empty key leaves it unchanged and starts
     * no load.
     */
    private String mAppkey       = "";
    /**
     * Wall-clock milliseconds of the last loadInterstitialAd call, checked to enforce the spacing
     * between loads.
     */
    private long   timeStamp;

    /**
     * Returns without changing any state when the SDK class is missing. With an empty appkey it
     * sets statusCode to 4 and returns before any report or load, and the listener is not
     * notified.
     */
    @Override
    public void preload(
            Activity activity,
            String appkey,
            String media,
            String pid,
            String ourBlockId,
            InterstitialAdEventListener interstitialListener) {

        /*
         * 检测是否集成了com.uniplay.adsdk.InterstitialAd
         */
        try {
            // Class.forName throws when the SDK is absent; the catch below logs the trace and
            // returns.
            Class<?> clsYumiInterstitial = Class.forName(CLASS_NAME);
            if (clsYumiInterstitial == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mInterstitialAdEventListener = interstitialListener;
        mActivity = activity;

        if (TextUtils.isEmpty(appkey)) {
            statusCode = 4;
            return;
        } else {
            mAppkey = appkey;
        }
        LogUtil.i(TAG, "Uniplay preload: " + appkey + " " + ourBlockId);

        // The request report goes out before the UI-thread work, so it is sent even when the
        // spacing check later skips the load.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
        // Building and loading happen later on the UI thread, so preload returns before the load
        // starts and statusCode may still read 0 just after the call.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                /*
                 * UNIPLAY请求间隔至少为7秒
                 * 如果不满足则不发起请求
                 */
                if (mInterstitialAd == null) {
                    // Uses the key and activity stored by this preload; later preloads reuse this
                    // instance even if they pass a different key.
                    mInterstitialAd = new InterstitialAd(mActivity, mAppkey);
                    mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialAdReady() {
                            LogUtil.d(TAG, "onInterstitialAdReady");

                            // State 2 is the only state in which show will display the ad.
                            statusCode = 2;

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdClose() {
                            LogUtil.d(TAG, "onInterstitialAdClose");

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            LogUtil.d(TAG, "onInterstitialAdClick");

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdShow() {
                            LogUtil.d(TAG, "onInterstitialAdShow");

                            // After this, show ignores further calls until a new load brings the
                            // state back to 2.
                            statusCode = 3;

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onInterstitialAdFailed(String s) {
                            LogUtil.d(TAG, "onInterstitialAdFailed: " + s);
                            // Unlike the other callbacks, a failure sends no report and only
                            // updates the state and the listener.
                            statusCode = 4;

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                            }
                        }
                    });

                    // The state and timestamp are set before the load so that a preload queued
                    // right after this one sees the new time.
                    statusCode = 1;
                    timeStamp = System.currentTimeMillis();
                    mInterstitialAd.loadInterstitialAd();

                } else {
                    // Time since the last load in milliseconds. For example, at 5000 it is not
                    // over 7000, so only a warning is logged and statusCode stays as it was; at
                    // 7001 a new load starts.
                    long seconds = System.currentTimeMillis() - timeStamp;
                    if (seconds > 7000) {

                        statusCode = 1;
                        timeStamp = System.currentTimeMillis();
                        mInterstitialAd.loadInterstitialAd();
                    } else {
                        LogUtil.w(TAG, "Uniplay must request interval 7 seconds!!!");
                    }
                    return;
                }


            }
        });
    }

    /**
     * An empty ourBlockId keeps the previous mOurBlockId. The display runs later on the UI thread,
     * and when the ad is not ready nothing is reported and the listener hears nothing.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Uniplay show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs both SDK readiness and state 2, so a second show after
                // onInterstitialAdShow set 3 does nothing until another load reports ready.
                if (mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady()) {
                    if (statusCode == 2) {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(builder);
                        // Displays in the activity given to show, not the one stored by preload.
                        mInterstitialAd.showInterstitialAd(activity);
                    }
                }
            }
        });
    }

    /**
     * blockId is ignored: the single shared status is returned for any id.
     */
    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }
}
