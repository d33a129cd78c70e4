package com.valretix.platform.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.inmobi.InMobiWrapper;

import org.json.JSONObject;

/**
 * 原生广告平台 : Inmobi
 */
public class InmobiNative extends NativeDataPlatform {

    private static final String TAG = "ValretixAds_InmobiNative";
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    private InMobiNative mInMobiNative;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret,
                        String ourBlockId, InterstitialAdEventListener listener) {
        if (!begin(CLASS_NAME, ourBlockId, listener)) {
            return;
        }
        long placementId;
        try {
            placementId = Long.valueOf(blockId);
        } catch (NumberFormatException e) {
            fail(ValretixAdsError.INVALID_ARGUMENT, "The param blockId is error.");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            fail(ValretixAdsError.INVALID_ARGUMENT, "The param appKey can not be empty.");
            return;
        }
        mContext = activity.getApplicationContext();
        LogUtil.i(TAG, "InmobiNative preload: " + blockId + " " + ourBlockId);
        mStatusCode = 1;
        InMobiWrapper.get().initInMobiSDK(activity, appKey);
        mInMobiNative = new InMobiNative(activity, placementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                JSONObject adContent = inMobiNative.getCustomAdContent();
                JSONObject screenshots = adContent != null ? adContent.optJSONObject("screenshots") : null;
                NativeAdBean nativeAdBean = new NativeAdBean();
                nativeAdBean.platformName = NAME;
                nativeAdBean.ourBlockId = mOurBlockId;
                nativeAdBean.iconUrl = inMobiNative.getAdIconUrl();
                nativeAdBean.imageUrl = screenshots != null ? screenshots.optString("url") : "";
                nativeAdBean.title = inMobiNative.getAdTitle();
                nativeAdBean.desc = inMobiNative.getAdDescription();
                nativeAdBean.adId = "";
                download(nativeAdBean);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus status) {
                fail(ValretixAdsError.THIRD_PARTY_ERROR, "Inmobi onAdLoadFailed: " + status.getMessage());
            }

            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            }

            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            }

            @Override
            public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
                LogUtil.d(TAG, "onAdImpressed");
            }

            @Override
            public void onAdClicked(@NonNull InMobiNative inMobiNative) {
                LogUtil.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
            }

            @Override
            public void onUserSkippedMedia(@NonNull InMobiNative inMobiNative) {
            }

            @Override
            public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
            }
        });
        mInMobiNative.load();
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected boolean reportExposure(View adView) {
        if (mInMobiNative == null) {
            return false;
        }
        ViewGroup parent = adView instanceof ViewGroup ? (ViewGroup) adView : null;
        mInMobiNative.getPrimaryViewOfWidth(adView.getContext(), adView, parent, adView.getWidth());
        return true;
    }

    @Override
    protected boolean reportClick(View adView) {
        if (mInMobiNative == null) {
            return false;
        }
        mInMobiNative.reportAdClickAndOpenLandingPage();
        return true;
    }
}
