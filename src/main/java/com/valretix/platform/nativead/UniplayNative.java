/*
 * Adapts the AdNative SDK to the BaseNativePlatform contract for one ad block. preload checks that
 * the SDK class can be loaded, records the listener and block id, sends a report and queues the
 * block on the shared UniplayNativeRealize singleton. That singleton's callbacks update
 * mStatusCode and are forwarded to the caller. show and click send reports and pass the ad's
 * clickUrl string to the singleton, which parses it as an integer ad index. Calls made before
 * preload still run, but they report with the initial block id and notify no one.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.bean.MotionEventWrapper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Uniplay信息流渠道适配器
 */

public class UniplayNative extends BaseNativePlatform {
    public static final String NAME = "Uniplay";
    private static final String TAG = "ValretixAds_UniplayNative";
    public static final String VERSION = "5.7.4";

    public static final String CLASS_NAME = "com.uniplay.adsdk.AdNative";

    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Returned by getStatusCode. It is 0 until preload, 1 once the block is queued, 2 after
     * onCacheReady, 3 after show and 4 after onAdFailed; each event overwrites the last, so a
     * failure arriving after a show leaves 4.
     */
    private int mStatusCode = 0;
    /**
     * Keeps its previous value, initially empty, when preload gets an empty or null id; every
     * report and the click callback carry this value.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String adapterKey, String adapterVersion, String weight,
                        String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        Class adxClass = null;
        try {
            // Probes for the SDK class by name. If it is absent, the method returns before any
            // field, report or status changes, so getStatusCode keeps its previous value.
            adxClass = Class.forName("com.uniplay.adsdk.AdNative");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (adxClass == null) {
            return;
        }
        // Overwritten on every preload, so only the most recent caller's listener receives
        // forwarded callbacks.
        mInterstitialAdEventListener = interstitialAdEventListener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "Uniplay_Native preload: " + adapterVersion + " " + ourBlockId);


        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);

        // Set before queuing so a poll already sees 1. The callbacks below replace it later, after
        // the Handler in UniplayNativeRealize has run the load on the main looper.
        mStatusCode = 1;
        // UniplayNativeRealize keeps only the first listener registered for a block id, so if
        // another caller has already queued this id, the listener below is ignored and its
        // callbacks never fire. adapterVersion is stored there as the app id handed to
        // AdNative.init.
        UniplayNativeRealize.getInstance().init(activity, adapterVersion, mOurBlockId,
                new InterstitialAdEventListener() {
                    // Left empty because UniplayNativeRealize only ever calls onCacheReady and
                    // onAdFailed on registered listeners; show and click notify the caller
                    // directly instead.
                    @Override
                    public void onAdShow(String blockId, String adId) {
                    }

                    @Override
                    public void onAdClose(String blockId) {
                    }

                    @Override
                    public void onAdClick(String blockId) {
                    }

                    @Override
                    public void onAdFailed(String blockId, ValretixAdsError error, String description) {
                        LogUtil.d(TAG, "onAdFailed:" + blockId);
                        mStatusCode = 4;
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onAdFailed(blockId, error, description);
                        }
                    }

                    @Override
                    public void onCacheReady(String blockId) {
                        // Fires after the ad's images are downloaded and the bean is cached under
                        // the block id; the status and report are updated before forwarding.
                        LogUtil.d(TAG, "onCacheReady:" + blockId);
                        mStatusCode = 2;

                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportNative(builder);
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onCacheReady(blockId);
                        }
                    }
                });

    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View adView) {
        LogUtil.i(TAG, "show: " + adView);
        // Does nothing unless all three arguments are non-null; the activity is only checked,
        // never used further.
        if (activity != null && nativeAdBeanPro != null && adView != null) {

            // Each show sends two separate reports, with the status set to 3 between them, before
            // the exposure is passed to the SDK.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder);
            mStatusCode = 3;

            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                    .setEventType("05")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder1);
            // clickUrl is expected to hold the SDK's ad index as decimal text, e.g. "7" becomes
            // index 7. A value that does not parse is only logged, and onAdShow below still fires.
            UniplayNativeRealize.getInstance().show(nativeAdBeanPro.clickUrl);
            if (mInterstitialAdEventListener != null) {
                // Uses the bean's own block id here, whereas click notifies with mOurBlockId.
                mInterstitialAdEventListener.onAdShow(nativeAdBeanPro.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View adView, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "click: " + adView);
        if (adView != null && nativeAdBeanPro != null) {

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder);

            // Use the position-aware click when the view carries a recorded touch position
            int id = ResourceUtil.getResourceId(adView.getContext(), "valretix_id_uniplay_click_position", "id");
            // The touch data is read from a view tag whose id is looked up by resource name. It is
            // cleared after use, so a later click with no fresh touch takes the plain path.
            Object object = adView.getTag(id);
            if (object != null) {
                // The tag must hold a MotionEventWrapper; any other type throws ClassCastException
                // here.
                MotionEventWrapper ev = (MotionEventWrapper) object;
                UniplayNativeRealize.getInstance().click(nativeAdBeanPro.clickUrl, ev);
                adView.setTag(id, null);
            } else {
                UniplayNativeRealize.getInstance().click(nativeAdBeanPro.clickUrl);
            }
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }
    }

    /**
     * Only logs; the singleton keeps no per-view state to release.
     */
    @Override
    public void unbindView(View adView, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "unbindView: " + adView);
    }

    /**
     * Ignores blockId and returns this instance's single status, so one instance tracks one block.
     */
    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "getStatusCode:" + blockId);
        return mStatusCode;
    }
}
