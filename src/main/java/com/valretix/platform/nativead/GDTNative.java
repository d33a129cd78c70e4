package com.valretix.platform.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.List;

/**
 * 原生广告平台 : GDT
 */
public class GDTNative extends NativeDataPlatform {

    private static final String TAG = "ValretixAds_GDTNative";
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    private NativeAD mNativeAD;
    private NativeADDataRef mNativeADDataRef;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret,
                        String ourBlockId, InterstitialAdEventListener listener) {
        if (!begin(CLASS_NAME, ourBlockId, listener)) {
            return;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "GDT native preload failure, app key or block id is empty.");
            fail(ValretixAdsError.INTERNAL_ERROR, "GDT native app key or block id is empty.");
            return;
        }
        mContext = activity.getApplicationContext();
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

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected boolean reportExposure(View adView) {
        if (mNativeADDataRef == null) {
            return false;
        }
        mNativeADDataRef.onExposured(adView);
        return true;
    }

    @Override
    protected boolean reportClick(View adView) {
        if (mNativeADDataRef == null) {
            return false;
        }
        mNativeADDataRef.onClicked(adView);
        return true;
    }
}
