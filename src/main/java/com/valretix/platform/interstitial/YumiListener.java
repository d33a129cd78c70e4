/*
 * Receives the SDK's interstitial callbacks for one YumiInterstitial and turns each into a status
 * change on that adapter, a report event and a call on the caller's InterstitialAdEventListener.
 * It reads the block id through getOurBlockId at each callback, so an id set by a later show is
 * used for click, exposure and close events. Status writes follow the adapter's codes: 2 when
 * prepared, 3 on exposure and 4 on a failed prepare.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Description : Yumi插屏广告的Listener
 */
public class YumiListener implements IYumiInterstititalListener {

    /**
     * Tag
     */
    private static final String   TAG                = "ValretixAds_" + YumiListener.class.getSimpleName();

    /**
     * Fixed at construction and may be null; every forward checks for that first.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Adapter whose public statusCode this listener writes and whose block id it reads.
     */
    private YumiInterstitial mYumiInterstitial;

    public YumiListener(Context context, Activity activity, InterstitialAdEventListener interstitialListener, YumiInterstitial yumiInterstitial) {
        mInterstitialAdEventListener = interstitialListener;
        mYumiInterstitial = yumiInterstitial;
    }

    @Override
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("06")
                .setDspId(mYumiInterstitial.NAME)
                .setDspVersion(mYumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        // State 2 marks the ad as cached, which the adapter reports through getStatusCode.
        mYumiInterstitial.statusCode = 2;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("04")
                .setDspId(mYumiInterstitial.NAME)
                .setDspVersion(mYumiInterstitial.VERSION);
        // This report carries no block id, unlike the click, exposure and close reports.
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        LogUtil.d(TAG, "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        // State 4 also covers the failures that YumiInterstitial sets when its reflection calls
        // fail.
        mYumiInterstitial.statusCode = 4;

        if (mInterstitialAdEventListener != null) {
            // The message joins the SDK code and text, for example code 5 and text x give "code:5
            // message:x".
            mInterstitialAdEventListener.onAdFailed(mYumiInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR, "code:" + layerErrorCode.getCode() + "   message:" + layerErrorCode.getMsg());
        }
    }

    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        // Set when the SDK reports the ad as exposed, that is, after it was shown.
        mYumiInterstitial.statusCode = 3;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId(mYumiInterstitial.NAME)
                .setDspVersion(mYumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mYumiInterstitial.getOurBlockId(), mYumiInterstitial.NAME);
        }
    }

    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("07")
                .setDspId(mYumiInterstitial.NAME)
                .setDspVersion(mYumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        // After close, a second report reuses event type 03, the same event that preload sends
        // before a request, without a block id.
        builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(mYumiInterstitial.NAME)
                .setDspVersion(mYumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            // The listener hears about the close only after both reports have been sent.
            mInterstitialAdEventListener.onAdClose(mYumiInterstitial.getOurBlockId());
        }
    }
}
