/*
 * Receives the Adview SDK's callbacks for one AdviewInterstitial and relays them. Each callback
 * reads the owner's block id at the moment it fires, so it follows the latest preload or show, and
 * writes the owner's public statusCode and view fields directly. Only the received, displayed,
 * failed, clicked and closed callbacks do work; the remaining ones just log.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns Adview callbacks into three things: the owning AdviewInterstitial's statusCode, a report
 * event, and the Valretix listener. Event codes are 04 received, 05 displayed, 06 clicked, 07 closed.
 */
public class AdviewListener implements OnAdViewListener {

    private static final String TAG = "ValretixAds_AdviewListener";

    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Owner whose statusCode this class sets and whose view it removes on close; it must not be
     * null, since the working callbacks dereference it.
     */
    private AdviewInterstitial mAdviewInterstitial;

    /**
     * Only the Valretix listener and the owning platform object are kept; the listener may be null
     * and is checked before each call.
     */
    public AdviewListener(Activity activity, InterstitialAdEventListener interstitialAdEventListener, AdviewInterstitial adviewInterstitial) {
        this.mInterstitialAdEventListener = interstitialAdEventListener;
        this.mAdviewInterstitial = adviewInterstitial;
    }

    /**
     * Reports event 06 and forwards the click; statusCode is left as it was.
     */
    @Override
    public void onAdClicked(View view) {
        LogUtil.d(TAG,"onAdClicked");
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("06")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdDisplayed(View view) {
        LogUtil.d(TAG,"onAdDisplayed: " + view);
        // Status 3 marks the ad as shown; the 05 report and onAdShow with the platform name
        // follow.
        mAdviewInterstitial.statusCode = 3;
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mAdviewInterstitial.getOurBlockId(), AdviewInterstitial.NAME);
        }
    }

    @Override
    public void onAdRecieved(View view) {
        LogUtil.d(TAG,"onAdRecieved: " + view);
        // Status 2 makes later AdviewInterstitial.preload calls skip building a new view. The 04
        // report sets no block id, unlike the other events here.
        mAdviewInterstitial.statusCode = 2;
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("04")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdRecieveFailed(View view, String errStr) {
        LogUtil.d(TAG,"onAdRecieveFailed: " + view + "   " + errStr);
        // Status 4 with no report event; the SDK's error text goes to onAdFailed unchanged, tagged
        // INTERNAL_ERROR.
        mAdviewInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mAdviewInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,errStr);
        }
    }

    @Override
    public void onAdClosedAd(View view) {
        LogUtil.d(TAG,"onAdClosedAd: " + view);
        try {
            // The view is removed only when the owner built one; a reflection failure is printed
            // and does not stop the report and onAdClose below.
            if (mAdviewInterstitial.adInstlBIDView != null && mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                Method method = mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class);
                method.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // statusCode is not reset here, so after a close it stays 3 until something else sets it.
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("07")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdSpreadPrepareClosed() {
        LogUtil.d(TAG,"onAdSpreadPrepareClosed");
    }

    /**
     * Only logs; the Valretix listener hears about a close through onAdClosedAd, not here.
     */
    @Override
    public void onAdClosedByUser() {
        LogUtil.d(TAG,"onAdClosedByUser");
    }

    /**
     * Only logs; the view, index and count are not used.
     */
    @Override
    public void onAdNotifyCustomCallback(ViewGroup view, int index, int count) {
        LogUtil.d(TAG,"onAdNotifyCustomCallback");
    }

}
