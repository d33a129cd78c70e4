/*
 * Adapts the AdSpreadBIDView splash SDK to the BaseSplashPlatform contract. preload only records
 * the activity, app key, our block id and listener, sets the status code to 2 and reports ready at
 * once. show must follow preload because it needs the stored activity. On the UI thread it sends
 * two report events, builds the SDK view in the caller's container and maps the SDK callbacks to
 * report events and SplashAdListener calls, always passing a null block id to the listener.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.adbid.AdSpreadBIDView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

public class AdviewSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAds_AdviewSplash";
    public static final String NAME = "Adview";
    public static final String CLASS_NAME = "com.jalnotra.adbid.AdSpreadBIDView";
    public static final String VERSION = "3.4.2";
    /**广告加载结果*/
    private int mStatusCode = 0;
    /** 应用ID */
    private String mAppkey;
    /**
     * Kept from the first preload only. Later preloads with another activity leave it unchanged,
     * and show does nothing while it is null.
     */
    private Activity mActivity;
    private SplashAdListener mSplashAdListener;
    private AdSpreadBIDView mAdSpreadBIDView;
    /**
     * Echoed back in onAdsReady and attached to the display and click reports. It stays empty if
     * every preload gets an empty blockId.
     */
    private String mOurBlockId = "";

    /**
     * referId and name are not read. The listener is replaced on every call, while the app key and
     * block id are overwritten only by non-empty values, so preload with id "" after one with "k1"
     * keeps "k1".
     */
    @Override
    public void preload(Activity activity, String id, String referId, String
            name, String blockId, SplashAdListener splashAdListener) {
        mSplashAdListener = splashAdListener;
        if (null == mActivity) {
            this.mActivity = activity;
        }

        if (!TextUtils.isEmpty(id)) {
            mAppkey = id;
        }

        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        LogUtil.i(TAG, "AdviewSplash preload: " + id + " " + blockId);

        // DSP 不提供预加载接口
        mStatusCode = 2;
        // Ready is signalled synchronously, before any ad has been requested, so readiness says
        // nothing about whether an ad will fill.
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String testServerId, String blockId) {
        LogUtil.d(TAG, "AdviewSplash show: " + blockId);
        // Without a stored activity the whole show is skipped, and no listener callback fires.
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 上报展示
                    Builder builder = new Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    // Events "03" and "14" are reported before the SDK view exists, so they are
                    // sent even if the ad later fails.
                    ReportHelper.getInstance().reportSplash(builder);
                    builder = new Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // A new SDK view is created on every show and replaces the previous reference.
                    // The stored app key is used, and the blockId argument of show is only logged.
                    mAdSpreadBIDView = new AdSpreadBIDView(mActivity, mAppkey, viewGroup);
                    mAdSpreadBIDView.setSpreadNotifyType(1);
                    mAdSpreadBIDView.setOnAdSpreadListener(new OnAdViewListener() {

                        // Of the three closing callbacks, only this one maps to SKIPPED. Each of
                        // them reports "07" and calls onAdsDismissed.
                        @Override
                        public void onAdClosedByUser() {
                            LogUtil.d(TAG, "onAdClosedByUser");
                            Builder builder = new Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null,
                                        ValretixAds.FinishState.SKIPPED);
                            }
                        }

                        // Maps to COMPLETED, like onAdClosedAd, so the caller cannot tell these
                        // two closes apart.
                        @Override
                        public void onAdSpreadPrepareClosed() {
                            LogUtil.d(TAG, "onAdSpreadPrepareClosed");
                            Builder builder = new Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null,
                                        ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        // A successful fetch reports "04" and tells the listener the ad is
                        // present. The later onAdDisplayed only sends a report.
                        @Override
                        public void onAdRecieved(View view) {
                            LogUtil.d(TAG, "onAdRecieved");
                            // 请求广告成功
                            Builder builder = new Builder()
                                    .setEventType("04")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(null);
                            }
                        }

                        // Failure sends no report event and passes the SDK's reason text through
                        // unchanged as the error message.
                        @Override
                        public void onAdRecieveFailed(View view, String reason) {
                            LogUtil.d(TAG, "onAdRecieveFailed: " + reason);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,
                                        reason);
                            }
                        }

                        @Override
                        public void onAdDisplayed(View view) {
                            LogUtil.d(TAG, "onAdDisplayed");
                            Builder builder = new Builder()
                                    .setEventType("05")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                        }

                        @Override
                        public void onAdClosedAd(View view) {
                            LogUtil.d(TAG, "onAdClosedAd");
                            Builder builder = new Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null,
                                        ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        // Only reported, with our block id. The listener gets no onAdsClick from
                        // this adapter.
                        @Override
                        public void onAdClicked(View view) {
                            LogUtil.d(TAG, "onAdClicked");
                            Builder builder = new Builder()
                                    .setEventType("06")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                        }

                        @Override
                        public void onAdNotifyCustomCallback(ViewGroup viewGroup, int i, int i1) {
                            LogUtil.d(TAG, "onAdNotifyCustomCallback");
                        }
                    });
                }
            });
        }
    }

    /**
     * The id argument is ignored. The adapter has one status: 0 before the first preload and 2
     * after it.
     */
    @Override
    public int getStatusCode(String id) {
        LogUtil.i(TAG, "getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Lifecycle hooks do nothing, and the SDK view created in show is not touched by them.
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
