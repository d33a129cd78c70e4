package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.valretix.platform.inmobi.InMobiWrapper;

import org.json.JSONObject;

/**
 * 原生广告平台 : Inmobi
 */
public class InmobiNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_InmobiNative";
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    /**
     * 0 初始状态 1 预载请求 2 缓存结束 3 展示成功 4 失败
     */
    private int mStatusCode = 0;
    private Context mContext;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private String mOurBlockId = "";
    private InMobiNative mInMobiNative;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret,
                        String ourBlockId, InterstitialAdEventListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mInterstitialAdEventListener = listener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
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

    private void download(NativeAdBean nativeAdBean) {
        NativeDownloadManager.getInstance().download(mContext, mOurBlockId, nativeAdBean, new NativeDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean bean) {
                NativeCacheManager.getInstance().putNativeBean(mOurBlockId, bean);
                mStatusCode = 2;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                }
            }

            @Override
            public void onDownloadFailed(NativeAdBean bean) {
                fail(ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
            }
        });
    }

    private void fail(ValretixAdsError error, String message) {
        LogUtil.e(TAG, "Inmobi native failed: " + message);
        mStatusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mOurBlockId, error, message);
        }
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View adView) {
        if (activity != null && nativeAdBeanPro != null && adView != null && mInMobiNative != null) {
            mStatusCode = 3;
            ViewGroup parent = adView instanceof ViewGroup ? (ViewGroup) adView : null;
            mInMobiNative.getPrimaryViewOfWidth(activity, adView, parent, adView.getWidth());
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(nativeAdBeanPro.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View adView, NativeAdBeanPro nativeAdBeanPro) {
        if (adView != null && nativeAdBeanPro != null && mInMobiNative != null) {
            mInMobiNative.reportAdClickAndOpenLandingPage();
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(nativeAdBeanPro.ourBlockId);
            }
        }
    }

    @Override
    public void unbindView(View adView, NativeAdBeanPro nativeAdBeanPro) {
    }

    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }
}
