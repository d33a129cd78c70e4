/*
 * Adapts a native-ad SDK to the interstitial platform interface. preload checks the server config,
 * starts an AdxAdNativeSDK load and fetches a zipped HTML template, and it marks the ad ready only
 * when both the ad data and the template are in place. show packs the cached ad fields and the
 * template path into a NativeCustomBean and hands it to InterstitialNativeManager. It then passes
 * the close, click and show events both to the SDK and to the listener saved at preload. Every
 * step works on this instance's fields, so getStatusCode reports one shared state, and preload
 * must reach readiness before show is called.
 */
package com.valretix.platform.interstitialnative;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdNativeSDK;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YS 原生插屏广告
 */

public class Valretix_YSInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_Valretix_YSInterstitial";
    /**
     * 平台名称
     */
    public static final String NAME = "Valretix_YS";
    /**
     * sdk版本号
     */
    public static final String VERSION = "3.11.0";
    /**
     * 完整类名
     */
    public static final String CLASS_NAME = "com.valretix.platform.interstitialnative.Valretix_YSInterstitial";
    /**
     * Shared load state: 0 before any preload, 1 while loading, 2 once the ad data and the
     * template are both ready, 3 after a show, and 4 on the failure paths below.
     */
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    private String mBlockId = "";
    private String mTime = "";
    private String mHtmlUrl = "";
    private String mHtmlPath = "";
    private String mScore = "";
    private String mAction = "";
    private InterstitialAdEventListener mInterstitialAdEventListener;//上层监听器
    private NativeAdBean mNativeAdBean;
    private NativeAdBeanPro mNativeAdBeanPro;
    private AdxAdNativeSDK mAdxAdNativeSDK;
    /**
     * Set once the template zip is on disk and unpacked; whichever of this flag and ad becomes
     * true second is the one that moves the status to 2.
     */
    private boolean html = false;
    /**
     * Set when the SDK reports its native ad as cached; both flags are cleared after a show, so
     * the next preload must satisfy them again.
     */
    private boolean ad = false;

    /**
     * A missing app key, a missing slot id or a config parse error stops the load with status 4,
     * while a missing app secret returns and leaves the status as it was.
     */
    @Override
    public void preload(Activity activity, String valretixAppKey, String valretixSlotId, String valretixAppSecret, String platformSlotId, final InterstitialAdEventListener listener) {
        mInterstitialAdEventListener = listener;
        // The last argument is our block id, which the ready and failed callbacks carry.
        if (!TextUtils.isEmpty(platformSlotId)) {
            mOurBlockId = platformSlotId;
        }
        if (TextUtils.isEmpty(valretixAppKey)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, Valretix app key is empty, please check the server config.");
            return;
        }
        if (TextUtils.isEmpty(valretixSlotId)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, Valretix block id is empty, please check the server config.");
            return;
        }
        mBlockId = valretixSlotId;
        if (TextUtils.isEmpty(valretixAppSecret)) {
            LogUtil.e(TAG, "Preload failure, Valretix app secret is empty, please check the server config.");
            return;
        }

        // 解析
        try {
            // The app secret argument carries JSON; getString throws when time or htmlUrl is
            // absent, which lands in the catch and fails the preload.
            JSONObject json = new JSONObject(valretixAppSecret);
            mTime = json.getString("time");
            mHtmlUrl = json.getString("htmlUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            mStatusCode = 4;
            return;
        }
        if (TextUtils.isEmpty(mHtmlUrl)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, mHtmlUrl is empty, the server config may be error.");
            return;
        }
        LogUtil.i(TAG, "Valretix_YSInterstitial preload: " + valretixAppKey + " " + valretixSlotId + " " + platformSlotId);
        // Status 1 marks the load as started, and event 03 records the request.
        mStatusCode = 1;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
        // The SDK is created and given its listener only once per instance; later preloads reuse
        // it and just call loadAd again.
        if (mAdxAdNativeSDK == null) {
            mAdxAdNativeSDK = new AdxAdNativeSDK();
            mAdxAdNativeSDK.init(activity, valretixAppKey, valretixSlotId, new InterstitialAdEventListener() {
                @Override
                public void onCacheReady(String ourBlockId) {
                    LogUtil.d(TAG, "onCacheReady : " + ourBlockId);
                    ad = true;
                    // The ad data is read back from the shared native cache under the Valretix
                    // slot id rather than taken from the callback arguments.
                    mNativeAdBeanPro = NativeCacheManager.getInstance().getNativeCache(mBlockId,"Valretix");
                    // mNativeAdBean is created only here, so show depends on this callback having
                    // run at least once.
                    if (mNativeAdBean == null) {
                        mNativeAdBean = new NativeAdBean();
                    }
                    mNativeAdBean.platformName = NAME;
                    mNativeAdBean.desc = mNativeAdBeanPro.desc;
                    mNativeAdBean.iconUrl = mNativeAdBeanPro.iconUrl;
                    mNativeAdBean.imageUrl = mNativeAdBeanPro.firstImageUrl();
                    mNativeAdBean.title = mNativeAdBeanPro.title;
                    // The score is turned into text with String.valueOf because NativeCustomBean
                    // takes all its extra fields as strings.
                    mScore = String.valueOf(mNativeAdBeanPro.score);
                    mAction = mNativeAdBeanPro.actionText;
                    // If the template is already unpacked, this callback completes readiness;
                    // otherwise the download callback does.
                    if (html) {
                        mStatusCode = 2;
                        // 上报预缓存成功事件
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportInterstitial(builder);
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                        }
                    }
                }

                @Override
                public void onAdFailed(String ourBlockId, ValretixAdsError errorCode, String errorMessage) {
                    LogUtil.d(TAG, "onAdFailed:" + errorMessage);
                    // An SDK load failure only sets status 4; the upper listener is not called
                    // here.
                    mStatusCode = 4;
                }

                @Override
                public void onAdClose(String ourBlockId) {
                    LogUtil.d(TAG, "onAdClose");
                }

                @Override
                public void onAdClick(String ourBlockId) {
                    LogUtil.d(TAG, "onAdClick");
                }

                @Override
                public void onAdShow(String ourBlockId, String platformName) {
                    LogUtil.d(TAG, "onAdShow");
                }
            });
        }
        mAdxAdNativeSDK.loadAd();
        // The zip is saved under the URL's full file name, while mHtmlPath is built with the other
        // name helper and is the template path later passed to the show bean.
        String path = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl);
        File zipFile = new File(path);
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
        // A zip already on disk is reused without a download, and it is unpacked again on every
        // preload.
        if (zipFile.exists()) {
            html = true;
            IdsUtil.gunzip(mHtmlUrl);
            // Example: if onCacheReady has already run, ad is true and the status goes straight to
            // 2; if not, the status stays 1 until onCacheReady finds html set.
            if (ad) {
                mStatusCode = 2;
                // 上报预缓存成功事件
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportInterstitial(builder1);
            }
        } else {
            // rangeDownload writes to the zip path, and its completion callback runs the same
            // two-flag check as the branch above.
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, path, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double ratio, long downloadSoFar) {
                }

                @Override
                public void onDownloadCompleted() {
                    LogUtil.d(TAG, "onDownloadCompleted");
                    html = true;
                    IdsUtil.gunzip(mHtmlUrl);
                    if (ad) {
                        mStatusCode = 2;
                        // 上报预缓存成功事件
                        ReportHelper.Builder builder1 = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportInterstitial(builder1);
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String err) {
                    LogUtil.e(TAG, "onDownloadFailed: " + err);
                    // A failed template download sets status 4 even when the ad data is already
                    // cached.
                    mStatusCode = 4;
                }
            });
        }
    }

    @Override
    public void show(Activity activity, String appId, String ourBlockId) {
        LogUtil.i(TAG, "Valretix_YSInterstitial show: " + ourBlockId);
        // A non-empty block id from the caller replaces the one saved at preload and is stamped on
        // the ad bean and on the event 14 report.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mNativeAdBean.ourBlockId = mOurBlockId;
        ReportHelper.Builder builder1 = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder1);
        // The custom bean bundles the ad fields with the template path, time, score and action
        // text captured during preload.
        NativeCustomBean nativeCustomBean = new NativeCustomBean(mOurBlockId, mNativeAdBean, mHtmlPath, mTime, mScore, mAction);
        InterstitialNativeManager.getInstance().showAd(activity, nativeCustomBean, new InterstitialAdEventListener() {
            @Override
            public void onAdClose(String blockId) {
                LogUtil.d(TAG, "onAdClose");
                if (mAdxAdNativeSDK != null) {
                    mAdxAdNativeSDK.onAdClose(mNativeAdBeanPro);
                }
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClose(blockId);
                }
            }

            @Override
            public void onAdClick(String blockId) {
                LogUtil.d(TAG, "onAdClick");
                Activity mActivity = InterstitialNativeManager.getInstance().getActivity();
                // The SDK click handler needs a live activity, so it is skipped when the manager
                // holds none or the activity is finishing; the upper listener still gets the
                // click.
                if (mAdxAdNativeSDK != null && mActivity != null && !mActivity.isFinishing()) {
                    mAdxAdNativeSDK.onAdClick(mActivity, mNativeAdBeanPro);
                }
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClick(blockId);
                }
            }

            @Override
            public void onAdShow(String blockId, String platformName) {
                LogUtil.d(TAG, "onAdShow");
                if (mAdxAdNativeSDK != null) {
                    mAdxAdNativeSDK.onAdExposure(mNativeAdBeanPro);
                }
                // Status 3 and the cleared flags mean this instance must be preloaded again before
                // it can report ready.
                mStatusCode = 3;
                // 展示后重置缓存状态
                ad = false;
                html = false;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdShow(blockId, platformName);
                }
            }

            @Override
            public void onAdFailed(String blockId, ValretixAdsError errorCode, String errorMessage) {
                // A show failure from the manager sets status 4 and is passed on to the upper
                // listener unchanged.
                mStatusCode = 4;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdFailed(blockId, errorCode, errorMessage);
                }
            }

            // Readiness is reported from preload, so the manager's cache callback does nothing
            // here.
            @Override
            public void onCacheReady(String blockId) {
            }

        });
    }

    /**
     * blockId is only ignored; the single mStatusCode field is returned, for example 2 after a
     * complete preload and 3 after a show.
     */
    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "Valretix_YSInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }
}
