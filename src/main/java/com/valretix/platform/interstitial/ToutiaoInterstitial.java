/*
 * Loads and shows interstitial ads from the bytedance open ad SDK for one placement behind the
 * BasePlatform contract. preload checks that the SDK class is present, stores the ids, sends a
 * request report and sets statusCode to 1. On the UI thread it then configures the TTAdManager
 * once per process, creates a TTAdNative for the activity and calls loadAd. loadAd requests one
 * interaction ad; on success it keeps the ad, attaches a listener that reports show, click and
 * dismiss, and sets statusCode to 2, which show requires before displaying. A failed request sets
 * statusCode to 4 and reaches the caller through onAdFailed.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.listener.InterstitialAdEventListener;

public class ToutiaoInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_ToutiaoInterstitial";
    public static final String NAME = "Toutiao";
    public static final String VERSION = "1.9.3";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTInteractionAd";
    /**
     * 广告平台的状态码
     * 1表示初始化，2表示预缓存准备好了，3表示广告显示，4表示广告失败
     */
    private int statusCode = 0;
    /**
     * These start empty. preload overwrites the app key and our block id only with non-empty
     * values, while an empty blockId ends preload before any request.
     */
    private String mAppkey = "", mBlockId = "", mOurBlockId = "";

    private Activity mActivity;
    private Context mContext;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * This is set only by a successful load, and each later successful load replaces it.
     */
    private TTInteractionAd mTTInteractionAd;
    private TTAdManager mTTAdManager;
    private TTAdNative mTTAdNative;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        // If the SDK class cannot be loaded, preload returns before storing anything, so show sees
        // a null ad and does nothing.
        Class clazz = null;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            return;
        }
        mInterstitialAdEventListener = interstitialAdEventListener;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        // The listener and activity are already stored at this point, but an empty block id ends
        // preload here with no report, no status change and no request.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        mBlockId = blockId;
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "Toutiao preload： " + appKey + " " + blockId + " " + ourBlockId);
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        // This is set on the calling thread before the UI-thread work, so polling right after
        // preload returns 1 while the request is pending.
        statusCode = 1;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getInstance runs on every preload, but only the first preload in the process,
                // gated by the static ValretixAdsConfig flag, sets the app id and options, so app
                // keys passed by later calls are not applied.
                mTTAdManager = TTAdManagerFactory.getInstance(mContext);
                if (!ValretixAdsConfig.toutiaoStatus) {
                    ValretixAdsConfig.toutiaoStatus = true;
                    String appName = PackageUtil.getAppName(mContext);
                    mTTAdManager.setAppId(mAppkey).setName(appName).
                            setTitleBarTheme(1).
                            setAllowShowNotifiFromSDK(true).
                            setAllowLandingPageShowWhenScreenLock(true).
                            setDirectDownloadNetworkType(4);
                }
                // 创建TTAdNative对象，用于广告加载
                mTTAdNative = mTTAdManager.createAdNative(mActivity);
                // loadAd calls mTTAdNative without a null check, so it must run after the line
                // above has set it.
                loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Toutiao show: " + ourBlockId);
        // The ad listener reads mOurBlockId when each event fires, so reports sent after show
        // carry the id set here.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The try covers only posting the Runnable; an exception thrown inside run happens later
        // on the UI thread and is not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad shows only after a successful load has set statusCode to 2; at 1, 3
                    // or 4, or with no ad, the call is ignored and the caller gets no callback.
                    // The ad is shown in the activity passed to show, which may differ from the
                    // one given to preload.
                    if (null != mTTInteractionAd && statusCode == 2) {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(builder);
                        mTTInteractionAd.showInteractionAd(activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        // Each instance keeps one status, so the blockId argument is not used.
        LogUtil.i(TAG, "Toutiao getStatusCode： " + statusCode);
        return statusCode;
    }

    /**
     * Runs on the UI thread from preload, after mTTAdNative is set. It asks for a single ad on
     * mBlockId and hands the result to the anonymous listener, which is the only place that sets
     * mTTInteractionAd and moves statusCode to 2 or 4.
     */
    private void loadAd() {
        //广告位Id
        //是否支持DeepLink
        //广告数量
        //期望的图片大小
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mBlockId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(600, 900)
                .setUserID("user123")
                .build();

        //调用loadInteractionAd请求广告
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "onError:" + code + "   " + message);
                // A failed request leaves any earlier mTTInteractionAd in place, but at 4 show
                // will not display it. The code and message are joined into the error text: for
                // example, code 5 with message "timeout" gives "code:5   message:timeout".
                statusCode = 4;
                if (null != mInterstitialAdEventListener) {
                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + code + "   message:" + message);
                }
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                LogUtil.d(TAG, "onInteractionAdLoad");
                // A null ad is ignored, so statusCode stays at 1 and no callback reaches the
                // listener.
                if (ttInteractionAd != null) {
                    statusCode = 2;
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    // The ad and its listener are in place before onCacheReady, so a show() from
                    // inside that callback shows the new ad.
                    mTTInteractionAd = ttInteractionAd;
                    mTTInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // A click sends the click report and onAdClick, then also the close
                            // report and onAdClose, so the caller receives both events in that
                            // order.
                            LogUtil.d(TAG, "onAdClicked");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                            }

                            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder1);
                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtil.d(TAG, "onAdShow");
                            // After the ad shows, statusCode is 3, and show ignores further calls
                            // until another load succeeds.
                            statusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onAdDismiss() {
                            // Dismissal sends the same close report and onAdClose as the click
                            // path, and leaves statusCode at 3.
                            LogUtil.d(TAG, "onAdDismiss");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }
                    });
                    // This fires only for a non-null ad, so any onCacheReady seen by the caller
                    // always has a showable ad behind it.
                    if (null != mInterstitialAdEventListener) {
                        mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                    }
                }
            }
        });
    }
}
