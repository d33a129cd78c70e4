/*
 * Adapts the Oneway SDK to the BaseVideoPlatform contract. preload checks that the SDK class is
 * present, initialises the SDK with an inner listener and sets a status code; show reports and
 * starts playback; the listener turns SDK callbacks into reports and VideoEventListener calls. The
 * status field starts at 0. It becomes 1 after init or when no ad is playable, 2 when an ad is
 * ready and 3 once playback starts, and getStatusCode exposes it. mOurBlockId is set only in show,
 * so callbacks raised before the first show carry its initial value.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.OnewaySdkListener;
import mobi.oneway.sdk.OnewayVideoFinishType;

/**
 * Oneway
 *
 */
public class OnewayVideo extends BaseVideoPlatform {
    public static final String NAME = "Oneway";
    public static final String VERSION = "1.3.0";
    public static final String CLASS_NAME = "mobi.oneway.sdk.OnewaySdk";
    private static final String TAG = "ValretixAds_OnewayVideo";
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private int mStatusCode = 0;
    /** The blockId of ValretixAds */
    private String mOurBlockId = "";

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "OnewayVideo getStatusCode: " + mStatusCode);
        return this.mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String adSourceId, final VideoEventListener listener) {
        try {
            // Class.forName throws when the Oneway SDK is absent from the classpath; the catch
            // then returns, so no report is sent and the status code stays as it was.
            Class<?> videoRewrdClass = Class.forName(CLASS_NAME);
            if (videoRewrdClass == null) {
                LogUtil.e(TAG, "Oneway is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null activity or an empty appKey also returns before any report, listener assignment
        // or status change, so no listener callback is made.
        if (activity == null) {
            LogUtil.e(TAG, "Activity not be null");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.e(TAG, "appkey not be null");
            return;
        }
        LogUtil.i(TAG, "Oneway preload: " + "appkey-->" + appKey);
        // The application context is captured only on the first preload that reaches here; later
        // calls keep the first one.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // The activity is not kept. show() plays on the activity passed to show().
        this.mVideoEventListener = listener;
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // Only the branch that calls init registers an OnewaySdkListenerImpl. When the SDK already
        // reports itself initialised, the status comes from isPlacementAdPlayable instead (2 if
        // playable, 1 otherwise) and no new listener is attached.
        if (!OnewaySdk.isInited()) {
            OnewaySdkListenerImpl onewaySdkListener = new OnewaySdkListenerImpl();
            OnewaySdk.init(activity, appKey, onewaySdkListener, true);
            mStatusCode = 1;
        } else {
            if (OnewaySdk.isPlacementAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String adSourceId, String blockId) {
        LogUtil.i(TAG, "OnewayVideo show: " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }
        // No status check gates this call: event 14 is reported and showAdVideo is called whatever
        // getStatusCode would return.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        OnewaySdk.showAdVideo(activity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Writes into the outer instance's status code and reads its block id, so every report and
     * callback uses the block id from the most recent show.
     */
    private class OnewaySdkListenerImpl implements OnewaySdkListener {

        @Override
        public void onAdStart(String placementId) {
            LogUtil.d(TAG, "onAdStart placementId-->" + placementId);
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdFinish(String placementId, OnewayVideoFinishType result) {
            LogUtil.d(TAG, "onAdFinish result-->" + result.name());
            // SKIPPED finishes without reward and sends no report. COMPLETED sends event 07 then
            // 08 and finishes with reward. ERROR calls onPlayFailed and then onVideoFinished
            // without reward. Any other result makes no callback, and the status code stays at 3
            // after every finish.
            if (result == OnewayVideoFinishType.SKIPPED) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mOurBlockId, false);
                }
            } else if (result == OnewayVideoFinishType.COMPLETED) {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                ReportHelper.Builder builder2 = new ReportHelper.Builder().setEventType("08")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder2);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mOurBlockId, true);
                }
            } else if (result == OnewayVideoFinishType.ERROR) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                    mVideoEventListener.onVideoFinished(mOurBlockId, false);
                }
            }
        }

        @Override
        public void onAdReady(String placementId) {
            LogUtil.d(TAG, "onAdStart onAdReady-->" + placementId);
            // Event 04 is reported without a block id, while the listener still receives
            // mOurBlockId.
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            LogUtil.d(TAG, "onSdkError error-->" + error.name() + " message-->" + message);
            // SDK errors map to INTERNAL_ERROR with the SDK's message, and the status code is left
            // unchanged.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
            }
        }
    }
}
