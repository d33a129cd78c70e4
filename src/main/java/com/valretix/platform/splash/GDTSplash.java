/*
 * Adapts the GDT SplashAD to BaseSplashPlatform. preload stores GDT's app id and placement id plus
 * our own block id, then reports ready at once, since no ad is fetched before show. show needs the
 * activity stored by preload. On the UI thread it reports two events, then constructs a SplashAD
 * in the caller's container, after which every outcome arrives through the SplashADListener.
 * Unlike the other splash adapters, each listener call here carries our block id.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GDTSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAds_GDTSplash";
    public static final String NAME = "GDT";
    public static final String CLASS_NAME = "com.qq.e.ads.splash.SplashAD";
    public static final String VERSION = "4.18.569";
    /**广告加载结果*/
    private int mStatusCode = 0;
    /** 触发广点通展示的 应用ID */
    private String mAppkey = "";
    /** 触发广点通展示的 开屏广告ID */
    private String mBlockId = "";
    /**
     * Kept from the first preload only. show is a no-op while it is null.
     */
    private Activity mActivity;
    private SplashAdListener mSplashAdListener;
    private String mOurBlockId = "";

    /**
     * The argument is ignored. The value is 0 before the first preload and 2 after it.
     */
    @Override
    public int getStatusCode(String adPlatform) {
        return mStatusCode;
    }

    /**
     * appKey and blockId are GDT's own identifiers, and ourBlockId is the id reported back. Each
     * is overwritten only by a non-empty value, so a later preload with an empty blockId keeps the
     * earlier placement.
     */
    @Override
    public void preload(Activity activity, String appKey, String UNUSED, String blockId
            , String ourBlockId, SplashAdListener listener) {
        mSplashAdListener = listener;

        if (null == mActivity) {
            this.mActivity = activity;
        }

        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }

        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        LogUtil.i(TAG, "GDTSplash preload");

        // DSP 不提供预加载接口
        mStatusCode = 2;
        // Signalled synchronously after the status is set to 2, so readiness says nothing about ad
        // availability.
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String testServerId, String blockId) {
        // The blockId argument is only logged. The SplashAD uses the mBlockId stored by preload.
        LogUtil.i(TAG, "GDTSplash preload: " + mAppkey + " " + mBlockId + " " + blockId);
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 上报展示
                    Builder builder = new Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    // Events "03" and "14" are reported before the ad is requested, so they are
                    // sent even when onNoAD follows.
                    ReportHelper.getInstance().reportSplash(builder);
                    builder = new Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // The SplashAD is not kept in a field. Constructing it with the container is
                    // the only request made, and the callbacks below carry every result back.
                    new SplashAD(mActivity, viewGroup, mAppkey, mBlockId,
                            new SplashADListener() {
                                // Each dismissal reports "07" and maps to COMPLETED. No callback
                                // in this adapter produces SKIPPED.
                                @Override
                                public void onADDismissed() {
                                    LogUtil.d(TAG, "onADDismissed");
                                    Builder builder = new Builder()
                                            .setEventType("07")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportSplash(builder);
                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsDismissed(mOurBlockId,
                                                ValretixAds.FinishState.COMPLETED);
                                    }
                                }

                                // No report event is sent on failure. The SDK message is appended
                                // to "onNoAd errorMsg-->", and the error code is only logged.
                                @Override
                                public void onNoAD(AdError adError) {
                                    LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode()
                                            + "   " + adError.getErrorMsg());
                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsFailure(mOurBlockId,
                                                ValretixAdsError.INTERNAL_ERROR,
                                                "onNoAd errorMsg-->"
                                                        + adError.getErrorMsg());
                                    }
                                }

                                // The "05" report has no block id, though the listener call
                                // carries it.
                                @Override
                                public void onADPresent() {
                                    LogUtil.d(TAG, "onADPresent");
                                    Builder builder = new Builder()
                                            .setEventType("05")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportSplash(builder);
                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsPresent(mOurBlockId);
                                    }
                                }

                                @Override
                                public void onADClicked() {
                                    LogUtil.d(TAG, "onADClicked");
                                    Builder builder = new Builder()
                                            .setEventType("06")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportSplash(builder);
                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsClick(mOurBlockId);
                                    }
                                }

                                // Ticks are only logged, and the caller gets no countdown.
                                @Override
                                public void onADTick(long l) {
                                    LogUtil.d(TAG, "onADTick: " + l);
                                }

                                // Only logs the exposure. The listener is not told.
                                public void onADExposure() {
                                    LogUtil.d(TAG, "GDT splash ad on exposure.");
                                }
                            }, 4000);
                }
            });
        }
    }

    /**
     * Lifecycle hooks do nothing, and the SplashAD is never referenced after construction.
     */
    @Override
    public void onDestory() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
