/*
 * Adapts the Toutiao reward-video SDK to BaseVideoPlatform. preload checks the SDK class and
 * records the listener, context and Toutiao code id. Then, on the UI thread, it configures the
 * TTAdManager once (guarded by the global ValretixAdsConfig.toutiaoStatus flag), creates a
 * TTAdNative and calls loadAd. loadAd's callbacks move mStatusCode to 4 on error and to 2 once the
 * video is cached. They also store the loaded ad with an interaction listener that reports show,
 * click and close. show plays that stored ad only when the status is 2 and drops the reference
 * afterwards, so each loaded ad is shown at most once.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.listener.VideoEventListener;

public class ToutiaoVideo extends BaseVideoPlatform {
    public static final String NAME = "Toutiao";
    public static final String VERSION = "1.9.3";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTRewardVideoAd";
    private static final String TAG = "ValretixAds_ToutiaoVideo";
    private TTAdNative mTTAdNative;
    /**
     * Set by onVideoComplete, then read and cleared by onAdClose; it carries the current ad's
     * completion from one callback to the other.
     */
    private boolean isReward = false;
    private TTRewardVideoAd mTTRewardVideoAd;
    private Context mContext;
    private TTAdManager mTTAdManager;
    /**
     * 0 before preload, 1 while loading, 2 once the video is cached, 3 after the ad is shown, 4
     * after a load error.
     */
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    /**
     * mBlockId is the code id used to load from Toutiao, taken from preload. mOurBlockId is the
     * ValretixAds block id used in reports and callbacks, taken from show.
     */
    private String mBlockId = "";
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String adSourceId, final VideoEventListener listener) {
        try {
            // A missing SDK class makes Class.forName throw, and the catch returns before the
            // listener, code id or status are touched.
            Class<?> videoRewrdClass = Class.forName(CLASS_NAME);
            if (videoRewrdClass == null) {
                throw new RuntimeException("Toutiao is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.mVideoEventListener = listener;
        // Precondition: activity must be non-null, since its application context and runOnUiThread
        // are used without a check.
        this.mContext = activity.getApplicationContext();
        this.mBlockId = blockId;
        LogUtil.i(TAG, "ToutiaoVideo preload: " + appKey + " " + blockId);
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // Status becomes 1 before the UI-thread task runs, so a poll right after preload reports
        // loading even before loadAd has been called.
        mStatusCode = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTTAdManager = TTAdManagerFactory.getInstance(mContext);
                // Because of the global flag, setAppId and the other manager settings run only for
                // the first preload that reaches here; later preloads reuse that configuration,
                // and their appKey is not applied.
                if (!ValretixAdsConfig.toutiaoStatus) {
                    ValretixAdsConfig.toutiaoStatus = true;
                    String appName = PackageUtil.getAppName(mContext);
                    mTTAdManager.setAppId(appKey).setName(appName)
                            .setTitleBarTheme(1)
                            .setAllowShowNotifiFromSDK(true)
                            .setAllowLandingPageShowWhenScreenLock(true)
                            .setDirectDownloadNetworkType(4);
                }
                // A fresh TTAdNative is created on every preload, after the manager exists,
                // because loadAd calls through mTTAdNative.
                mTTAdNative = mTTAdManager.createAdNative(mContext);
                loadAd();
            }
        });
    }

    @Override
    public void show(final Activity activity, String adSourceId, String blockId) {
        LogUtil.d(TAG, "ToutiaoVideo show-->" + blockId);

        if (!TextUtils.isEmpty(blockId)) {
            this.mOurBlockId = blockId;
        }
        // Nothing happens unless the video is cached (status 2). The event 14 report is sent
        // before the show is posted to the UI thread.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTTRewardVideoAd != null) {
                        mTTRewardVideoAd.showRewardVideoAd(activity);
                        // Clearing the reference means a second show for the same load finds null
                        // and plays nothing, even though the status stays 2 until onAdShow sets 3.
                        mTTRewardVideoAd = null;
                    }
                }
            });
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Load video ads
     */
    private void loadAd() {
        // The slot asks for one ad for the code id taken from preload, with deep links allowed and
        // an accepted image size of 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mBlockId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "onError:" + code + message);
                // Load errors set status 4 and pass the code and message to the listener as one
                // string; for example, code 5 and message x become "code:5   message:x".
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + code + "   message:" + message);
                }
            }


            @Override
            public void onRewardVideoCached() {
                // Readiness is tied to caching rather than to onRewardVideoAdLoad, so show waits
                // until the video is cached even if the ad object is already stored.
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.d(TAG, "onRewardVideoAdLoad");
                // A null ad leaves mTTRewardVideoAd as it was; a non-null one replaces it and gets
                // the interaction listener below.
                if (ad != null) {
                    mTTRewardVideoAd = ad;
                    mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            LogUtil.d(TAG, "onAdShow");
                            mStatusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoClick(mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            LogUtil.d(TAG, "onAdClose");
                            // Event 08 is sent only after a full play, before the unconditional
                            // 07, and the listener receives the same flag. Resetting the flag
                            // afterwards keeps the next ad from inheriting this one's completion.
                            if (isReward) {
                                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("08")
                                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);
                            }
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                            isReward = false;
                        }

                        @Override
                        public void onVideoComplete() {
                            LogUtil.d(TAG, "onVideoComplete");
                            isReward = true;
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Reward verification is only logged; the reward decision rests on
                            // onVideoComplete alone.
                            LogUtil.d(TAG, "onRewardVerify:" + rewardVerify + "   " + rewardAmount + "  " + rewardName);
                        }
                    });

                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {

    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
