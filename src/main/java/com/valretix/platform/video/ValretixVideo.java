/*
 * Adapts the shared AdxAdVideoSDK singleton to the BaseVideoPlatform contract. The first preload
 * gets the instance, initializes it with the activity, appId and an AdxListenerImpl, then loads;
 * later preloads only call loadAd. AdxListenerImpl sets mStatusCode from SDK callbacks (2 after a
 * load with a ready cache, 3 on show, 4 on failure) and forwards events to VideoEventListener.
 * isReward carries the reward from onAdReward to onAdClose. show reports "14" and plays only at
 * status 2, and onDestory passes destruction on to the SDK.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adx.AdxAdVideoSDK;
import com.valretix.adx.listener.AdxAdListener;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.lang.ref.WeakReference;

/**
 * Mobgi广告商接口
 */
public class ValretixVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_ValretixVideo";
    public static final String NAME = "Valretix";
    public static final String CLASS_NAME = "com.valretix.platform.video.ValretixVideo";
    public static final String VERSION = "3.11.0";

    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    /**
     * Held weakly so this object does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> mActivity;
    private AdxAdVideoSDK mAdVideoSDK;
    private String mOurBlockId = "";
    /**
     * Set by onAdReward, then read and cleared by onAdClose so each close reports its own play.
     */
    private boolean isReward = false;

    public void onDestory() {
        if (mAdVideoSDK != null) {
            mAdVideoSDK.onDestory();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }


    @Override
    public void preload(Activity activity, String appId, String blockId,
            String appKey, VideoEventListener listener) {
        LogUtil.i(TAG, "ValretixVideo preload: " + appId);
        mVideoEventListener = listener;
        mActivity = new WeakReference<Activity>(activity);
        // Set before loadAd, so the status reads 1 until a listener callback changes it.
        mStatusCode = 1;
        // init and listener registration happen once per instance; the else branch only requests
        // another ad.
        if (mAdVideoSDK == null) {
            mAdVideoSDK = AdxAdVideoSDK.getInstance();
            AdxListenerImpl adxListenerImpl = new AdxListenerImpl();
            mAdVideoSDK.init(mActivity.get(), appId, adxListenerImpl);
            mAdVideoSDK.loadAd();
        } else {
            mAdVideoSDK.loadAd();
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "ValretixVideo show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // DSP上报
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId("Valretix")
                .setDspVersion("3.11.0");
        ReportHelper.getInstance().reportVideo(builder);
        // The "14" report above goes out on every call, but the ad plays only when the status is
        // 2.
        if (mAdVideoSDK != null && 2 == getStatusCode()) {
            mAdVideoSDK.show(activity, mOurBlockId);
        }
    }


    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "ValretixVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private class AdxListenerImpl implements AdxAdListener {

        @Override
        public void onAdLoaded(Activity act, String blockId) {
            // Asks the SDK about its cache using the activity from the most recent preload.
            boolean isLoaded = mAdVideoSDK.getCacheReady(mActivity.get());
            LogUtil.d(TAG, "onAdLoaded getCacheReady -->" + isLoaded);
            if (mAdVideoSDK != null && isLoaded) {
                // The status moves to 2 only when a listener is set; without one it stays 1, and
                // show will not play.
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(blockId);
                }
            }
        }


        @Override
        public void onAdClose(Activity act, String blockId) {
            LogUtil.d(TAG, "onAdClose isReward-->" + isReward);
            if (mVideoEventListener != null) {
                // Forwards the block id the SDK passes in, not mOurBlockId, and leaves the status
                // at 3.
                mVideoEventListener.onVideoFinished(blockId,isReward);
            }
            isReward = false;
        }

        @Override
        public void onAdClick(Activity act, String blockId) {
            LogUtil.d(TAG, "onAdClick");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(blockId);
            }
        }

        @Override
        public void onAdShow(Activity act, String blockId) {
            LogUtil.d(TAG, "onAdShow");
            mStatusCode = 3;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onAdFailed(Activity act, String blockId, ValretixAdsError error) {
            LogUtil.d(TAG, "onAdFailed");
            // Sets 4 whether or not a listener exists, unlike onPlayFailed, which sets it only
            // when a listener is present.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(blockId, ValretixAdsError.INTERNAL_ERROR,
                        "onAdFailed");
            }
        }

        @Override
        public void onAdReward(Activity act, String blockId) {
            LogUtil.d(TAG, "onAdReward");
            // Only recorded here; the listener receives it in onAdClose.
            isReward = true;
        }

        @Override
        public void onPlayFailed(Activity act, String blockId) {
            LogUtil.d(TAG, "onPlayFailed");
            if (mVideoEventListener != null) {
                mStatusCode = 4;
                mVideoEventListener.onPlayFailed(blockId);
            }
        }
    }
}
