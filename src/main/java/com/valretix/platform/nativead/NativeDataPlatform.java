package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;

/**
 * Base of the native platforms whose SDK hands over the ad's data: the data goes through
 * NativeDownloadManager into NativeCacheManager, and exposure and click go back through the SDK.
 */
abstract class NativeDataPlatform extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_NativeDataPlatform";

    /**
     * 0 初始状态 1 预载请求 2 缓存结束 3 展示成功 4 失败
     */
    protected int mStatusCode = 0;
    protected Context mContext;
    protected InterstitialAdEventListener mInterstitialAdEventListener;
    protected String mOurBlockId = "";

    protected abstract String getName();

    /**
     * Reports the shown ad to the SDK; false when no ad was loaded.
     */
    protected abstract boolean reportExposure(View adView);

    /**
     * Reports a click on the ad to the SDK; false when no ad was loaded.
     */
    protected abstract boolean reportClick(View adView);

    /**
     * False when the SDK class is not packaged; else keeps the listener and our block id.
     */
    protected boolean begin(String sdkClassName, String ourBlockId, InterstitialAdEventListener listener) {
        try {
            Class.forName(sdkClassName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mInterstitialAdEventListener = listener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        return true;
    }

    protected void download(NativeAdBean nativeAdBean) {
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

    protected void fail(ValretixAdsError error, String message) {
        LogUtil.e(TAG, getName() + " native failed: " + message);
        mStatusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mOurBlockId, error, message);
        }
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View adView) {
        if (activity != null && nativeAdBeanPro != null && adView != null && reportExposure(adView)) {
            mStatusCode = 3;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(nativeAdBeanPro.ourBlockId, getName());
            }
        }
    }

    @Override
    public void click(View adView, NativeAdBeanPro nativeAdBeanPro) {
        if (adView != null && nativeAdBeanPro != null && reportClick(adView)) {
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
