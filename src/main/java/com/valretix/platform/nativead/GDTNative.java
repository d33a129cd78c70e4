package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;

import java.util.List;

/**
 * 原生广告平台 : GDT
 */
public class GDTNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_GDTNative";
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    /**
     * 0 初始状态 1 预载请求 2 缓存结束 3 展示成功 4 失败
     */
    private int mStatusCode = 0;
    private Context mContext;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private String mOurBlockId = "";
    private NativeAD mNativeAD;
    private NativeADDataRef mNativeADDataRef;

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
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "GDT native preload failure, app key or block id is empty.");
            return;
        }
        mContext = activity.getApplicationContext();
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "GDTNative preload: " + blockId + " " + ourBlockId);
        mStatusCode = 1;
        if (mNativeAD == null) {
            mNativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    if (list == null || list.isEmpty() || list.get(0) == null) {
                        fail(ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT native AD data list is null or empty.");
                        return;
                    }
                    mNativeADDataRef = list.get(0);
                    NativeAdBean nativeAdBean = new NativeAdBean();
                    nativeAdBean.platformName = NAME;
                    nativeAdBean.ourBlockId = mOurBlockId;
                    nativeAdBean.iconUrl = mNativeADDataRef.getIconUrl();
                    nativeAdBean.imageUrl = mNativeADDataRef.getImgUrl();
                    nativeAdBean.title = mNativeADDataRef.getTitle();
                    nativeAdBean.desc = mNativeADDataRef.getDesc();
                    nativeAdBean.adId = "";
                    download(nativeAdBean);
                }

                @Override
                public void onNoAD(AdError adError) {
                    fail(ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMsg());
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    fail(ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMsg());
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    LogUtil.d(TAG, "onADStatusChanged: " + nativeADDataRef);
                }
            });
        }
        mNativeAD.loadAD(1);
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
        LogUtil.e(TAG, "GDT native failed: " + message);
        mStatusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mOurBlockId, error, message);
        }
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View adView) {
        if (activity != null && nativeAdBeanPro != null && adView != null && mNativeADDataRef != null) {
            mStatusCode = 3;
            mNativeADDataRef.onExposured(adView);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(nativeAdBeanPro.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View adView, NativeAdBeanPro nativeAdBeanPro) {
        if (adView != null && nativeAdBeanPro != null && mNativeADDataRef != null) {
            mNativeADDataRef.onClicked(adView);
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
