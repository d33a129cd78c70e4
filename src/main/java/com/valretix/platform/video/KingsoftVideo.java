/*
 * Adapts the Ksyun ad SDK to the platform's video interface and forwards the activity lifecycle to
 * it. preload stores its inputs, sets status 1 and, on the UI thread, initializes the SDK until an
 * init succeeds. A successful init installs KingsoftAdEventListener and calls loadAd; later
 * preloads either report an already cached ad as ready or call loadAd again. show reports the call
 * and displays the ad for mBlockId on the UI thread. KingsoftAdEventListener turns show, click,
 * completion and close events into reports, status changes and VideoEventListener calls.
 * mStatusCode is 1 while loading, 2 when an ad is cached, 3 once shown and 4 after an init or load
 * failure.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUILifecycle;

import java.util.Map;

/**
 * 金山视频插屏
 */
public class KingsoftVideo extends BaseVideoPlatform implements IUILifecycle {

    public static final String NAME = "Kingsoft";
    public static final String VERSION = "4.0.3";
    /**
     * preload probes for this class by reflection to find out whether the SDK is present.
     */
    public static final String CLASS_NAME = "com.ksc.ad.sdk.KsyunAdSdk";
    private static final String TAG = "ValretixAds_KingsoftVideo";
    private int mStatusCode = 0;
    /**
     * Set by preload and passed to init and to the lifecycle forwards, so those forwards use the
     * activity from the last preload; it is null until preload runs.
     */
    private Activity mActivity;
    private String mAppkey = ""; //金山渠道在后台配置的AppID
    /**
     * Overwritten by every preload, even with an empty value, and it alone decides which ad show
     * displays.
     */
    private String mBlockId; //金山渠道在后台配置的blockId
    private KingsoftAdEventListener mListener;
    private VideoEventListener mVideoEventListener;
    /**
     * Set only by show, so ready and failure callbacks that arrive before the first show carry an
     * empty id.
     */
    private String mOurBlockId = ""; //自己的blockId
    private boolean isReward = false; //是否有奖励
    /**
     * Shared by the init callbacks and later preloads. While it is false, each preload starts init
     * again; once it is true, preloads skip init and go straight to the cached-ad check.
     */
    private boolean initSuccess = false; //初始化是否成功

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded with the activity from the last preload.
        KsyunAdSdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String blockId, String unitId, VideoEventListener listener) {
        try {
            // If the SDK class is missing, preload returns without changing the status or calling
            // the listener.
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Kingsoft preload: " + appId + " " + blockId + " " + unitId);
        mVideoEventListener = listener;
        mActivity = activity;
        mBlockId = blockId;
        // An empty appId keeps the previously stored app id, so a later preload can reuse the
        // first one.
        if (!TextUtils.isEmpty(appId)) {
            mAppkey = appId;
        }
        //修改广告加载标志
        mStatusCode = 1;
        // By this point the status is already 1, before the UI-thread work runs; a failed init
        // later resets it to 4.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!initSuccess) { //如果初始化没成功，进行初始化
                    KsyunAdSdkConfig config = new KsyunAdSdkConfig();
                    config.setSdkEnvironment(2); //设置SDK环境
                    config.setEnabeSdkRequestPermission(false);    //不开启SDK内部动态权限申请，开发者需要自行在AndroidManifest中配置权限
                    config.setShowCloseBtnOfRewardVideo(false);
                    // The init result arrives through this listener. onSuccess installs the ad
                    // listener and starts the first load, and onFailure clears initSuccess so the
                    // next preload tries init again.
                    KsyunAdSdk.getInstance().init(mActivity, mAppkey, config, new IKsyunAdInitResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> successData) {
                            LogUtil.d(TAG, "onSuccess:" + successData);
                            //初始化成功
                            initSuccess = true;
                            // Each successful init creates a new KingsoftAdEventListener and
                            // replaces the previous one through setAdListener.
                            mListener = new KingsoftAdEventListener();
                            //设置广告监听器
                            KsyunAdSdk.getInstance().setAdListener(mListener);
                            loadAd();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            LogUtil.d(TAG, "onFailure:" + errorCode + "   " + errorMessage);
                            //状态重置
                            mStatusCode = 4;
                            initSuccess = false;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode:" + errorCode + "   errorMessage:" + errorMessage);
                            }
                        }
                    });
                }
                // Once init has succeeded, a cached ad for mBlockId is reported as ready at once
                // with status 2; otherwise loadAd is called. If initSuccess is still false at this
                // point, neither happens, and loading is left to onSuccess.
                if (initSuccess && KsyunAdSdk.getInstance().hasAd(mBlockId)) { //初始化成功，并且广告加载成功
                    mStatusCode = 2;
                    //上报缓存
                    ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(reportBuilder);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(mOurBlockId);
                    }
                } else {  //还没开始拉去广告或拉取失败
                    if (initSuccess) {
                        loadAd();
                    }
                }
            }
        });
    }

    /**
     * Reports the load request and asks the SDK for an ad; the anonymous listener sets status 2
     * and notifies readiness on onAdLoaded, or sets status 4 on onAdInfoFailed. It is called only
     * after init has succeeded, from onSuccess or from preload.
     */
    private void loadAd() {
        //上报拉取
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);
        //请求广告
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {
            @Override
            public void onAdInfoSuccess() {
                //数据请求到了但广告还未加载成功
                LogUtil.d(TAG, "onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "onAdInfoFailed:" + errorCode + "   " + errorMessage);
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode:" + errorCode + "   errorMessage:" + errorMessage);
                }
            }

            @Override
            public void onAdLoaded(String blockId) {
                LogUtil.d(TAG, "onAdLoaded");
                // The block id passed in is not compared with mBlockId, so any loaded ad sets
                // status 2.
                mStatusCode = 2;
                //上报缓存
                ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        });
    }


    @Override
    public void show(final Activity activity, String unitId, String blockId) {
        LogUtil.d(TAG, "Kingsoft show-->" + blockId);
        // An empty blockId keeps the last one for reports. The ad displayed is chosen by mBlockId
        // from preload, not by this argument.
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        //上报展示调用
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        // The show call is reported before the display is posted, so it is counted even if the SDK
        // then fails to show.
        ReportHelper.getInstance().reportVideo(reportBuilder);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showAd runs with the activity passed to show, which can differ from the one
                // preload stored.
                KsyunAdSdk.getInstance().showAd(activity, mBlockId);
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    //广告监听器
    private class KingsoftAdEventListener implements IKsyunAdListener {

        @Override
        public void onShowSuccess(String blockId) {
            LogUtil.d(TAG, "onShowSuccess");
            // Status 3 records that the cached ad has been shown. preload never reads the status,
            // so the next preload goes ahead regardless.
            mStatusCode = 3;
            //上报展示
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onShowFailed(String blockId, int errorCode, String errorMessage) {
            // A show failure leaves the status unchanged and reaches the listener as onPlayFailed,
            // not onVideoFailed.
            LogUtil.d(TAG, "onShowFailed errorCode:" + errorCode + "   errorMessage:" + errorMessage);
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void onADComplete(String blockId) {
            LogUtil.d(TAG, "onADComplete");
            // Only remembered here; the reward report and the finished callback are sent on close.
            isReward = true;
        }

        @Override
        public void onADClick(String blockId) {
            LogUtil.d(TAG, "onADClick");
            //上报点击
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onADClose(String blockId) {
            LogUtil.d(TAG, "onADClose");
            // Report 08 is sent only when onADComplete came first, while report 07 and
            // onVideoFinished are sent on every close, with isReward passed as the reward flag.
            // For example, closing early sends 07 and onVideoFinished(id, false).
            if (isReward) {
                //上报奖励
                ReportHelper.Builder reportBuilder2 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder2);
            }
            //上报播放完成
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Reset so that the next ad needs its own completion before a close counts as
            // rewarded.
            isReward = false;
        }
    }
}
