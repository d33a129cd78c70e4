/*
 * Loads and shows an Adview interstitial by reflection on the jalnotra ad view class. preload, on
 * the UI thread, reports event 03, builds the view with the app key and attaches a shared
 * AdviewListener; show reports event 14 and calls showInstl on that same view. statusCode is
 * shared with AdviewListener, which writes 2, 3 or 4 as SDK callbacks arrive, and getStatusCode
 * hands it back to callers.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 广告平台 : Adview
 */
public class AdviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_AdviewInterstitial";

    /**
     * 平台类名
     */
    public static final String CLASS_NAME = "com.jalnotra.adbid.AdInstlBIDView";

    /**
     * 平台名字
     */
    public static final String NAME = "Adview";

    /**
     * 平台版本
     */
    public static final String VERSION = "3.4.2";

    /**
     * 广告位的状态：1开始请求 2广告加载结束 3广告展示 4加载失败
     */
    public int statusCode = 0;

    private InterstitialAdEventListener mInterstitialAdEventListener;

    private Activity mActivity;

    private String mAppkey = "";

    private String mOurBlockId = "";

    /**
     * Public so AdviewListener can call removeView on this instance when the ad closes; null until
     * a preload builds it.
     */
    public Object mAdInstlBIDViewInstance;

    public Class<?> adInstlBIDView = null;

    private Class<?> onAdViewListener = null;

    /**
     * Created on the first preload that reaches this point and reused after that, so it keeps the
     * activity and Valretix listener given to that call.
     */
    private AdviewListener mAdviewListener = null;

    @Override
    public void preload(Activity activity, String blockId, String slotId,
                        String platformId, String slotKey,
                        InterstitialAdEventListener interstitialAdEventListener) {
        // blockId becomes the Adview app key and slotKey our own block id; an empty value keeps
        // what an earlier call stored, starting from the empty string.
        mInterstitialAdEventListener = interstitialAdEventListener;
        mActivity = activity;
        if (!TextUtils.isEmpty(blockId)) {
            mAppkey = blockId;
        }
        if (!TextUtils.isEmpty(slotKey)) {
            mOurBlockId = slotKey;
        }
        LogUtil.i(TAG, "AdView prelaod: " + blockId + " " + slotKey);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ValretixAdsConfig.adviewStatus is a one-shot gate. The first preload clears it, and
                // every later preload stops here unless something sets it back to true.
                if (ValretixAdsConfig.adviewStatus) {
                    ValretixAdsConfig.adviewStatus = false;
                } else {
                    LogUtil.e(TAG, "Do not retry!!!");
                    return;
                }
                ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                        .setEventType("03")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportInterstitial(reportBuild);
                // A value of 2 means AdviewListener.onAdRecieved already ran, so no new view is
                // built and the loaded one is kept for show.
                if (statusCode != 2) {
                    try {
                        adInstlBIDView = Class.forName("com.jalnotra.adbid.AdInstlBIDView");
                        Constructor<?> constructor = null;
                        // Looked up by the exact parameter types Context, String and primitive
                        // boolean; a mismatch throws NoSuchMethodException, which is caught below.
                        constructor = adInstlBIDView.getConstructor(Context.class, String.class, boolean.class);
                        mAdInstlBIDViewInstance = constructor.newInstance(mActivity, mAppkey, true);
                        onAdViewListener = Class.forName("com.jalnotra.interfaces.OnAdViewListener");
                        if (null == mAdviewListener) {
                            mAdviewListener = new AdviewListener(mActivity, mInterstitialAdEventListener, AdviewInterstitial.this);
                        }
                        // Status becomes 1 before the listener is attached. If a reflection step
                        // fails, the status becomes 4.
                        statusCode = 1;
                        Method method = adInstlBIDView.getMethod("setOnAdInstlListener", onAdViewListener);
                        method.invoke(mAdInstlBIDViewInstance, mAdviewListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure in any lookup, the constructor or the listener call ends here
                        // and marks the slot failed without calling the Valretix listener.
                        statusCode = 4;
                    }
                }
            }
        });
    }

    /**
     * Does nothing, not even a report, when no view was built; otherwise it reports event 14 with
     * our block id and then shows on the UI thread.
     */
    @Override
    public void show(final Activity activity, String slotId, String slotKey) {
        LogUtil.i(TAG, "AdView show: " + slotKey);
        if (!TextUtils.isEmpty(slotKey)) {
            mOurBlockId = slotKey;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdInstlBIDViewInstance != null) {
                        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                                .setEventType("14")
                                .setDspId(NAME).setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(reportBuild);
                        // getDeclaredMethod finds showInstl only if AdInstlBIDView declares it
                        // itself, not if it is inherited.
                        Method method = adInstlBIDView.getDeclaredMethod("showInstl", Activity.class);
                        method.invoke(mAdInstlBIDViewInstance, activity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The slot argument is ignored; one status covers this platform object.
     */
    @Override
    public int getStatusCode(String slotId) {
        LogUtil.i(TAG, "Adview getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Read by AdviewListener so its reports and callbacks carry the block id set by the latest
     * preload or show.
     */
    public String getOurBlockId() {
        return mOurBlockId;
    }
}
