/*
 * Preloads one interstitial made of a GDT native ad and an HTML template archive, and shows them
 * through InterstitialNativeManager. preload validates its arguments, then starts two independent
 * asynchronous jobs: the SDK ad load, which downloads the ad's assets, and the template fetch,
 * which reuses a cached archive if one exists. Each job sets its flag (ad or html). Whichever
 * finishes second sees the other flag already set, moves mStatusCode to 2, reports event 04 and
 * calls onCacheReady. show needs a prior successful preload, because it reads mNativeAdBean. Its
 * callbacks report events 05–07 and forward each event to the caller's listener.
 */
package com.valretix.platform.interstitialnative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 广点通原生插屏
 */
public class GDT_YSInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_GDT_YSInterstitial";
    public static final String NAME = "GDT_YS";
    /**
     * Sent as the DSP version in every report built by this class.
     */
    public static final String VERSION = "4.18.569";
    /**
     * preload probes for this class by reflection and stops silently if it is not on the
     * classpath.
     */
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    /**
     * Application context, not the activity, so the asset download does not keep the activity
     * alive.
     */
    private Context mContext;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    // 状态码, 0 : 初始状态; 1 : 拉取中; 2 : 拉取成功, 可展示; 3 : 展示完成; 4 : 拉取失败
    private int mStatusCode = 0;
    /**
     * The block id received in preload. NativeAdBean.ourBlockId carries it until show overwrites
     * it.
     */
    private String mBlockId = "";
    /**
     * The caller's block id, passed back in onCacheReady and onAdFailed. show replaces it when
     * given a non-empty id.
     */
    private String mOurBlockId = "";
    /**
     * mTime and mHtmlUrl come from extrasJson; mScore and mAction come from the loaded ad. show
     * passes all of them, with mHtmlPath, into NativeCustomBean.
     */
    private String mHtmlPath = "", mHtmlUrl = "", mTime = "", mScore = "", mAction = "";
    private NativeAdBean mNativeAdBean;
    private NativeAD nativeAD;
    private NativeADDataRef nativeADDataRef;
    /**
     * Readiness flags for the two preload jobs. Status 2 is reached only when both are true.
     * onAdShow resets both, so the next preload must complete both jobs again.
     */
    private boolean html = false, ad = false;

    /**
     * Validation failures set status 4 and return without calling the listener. Only the
     * asynchronous failure paths call onAdFailed.
     */
    @Override
    public void preload(final Activity activity, String unitId, String blockId, String extrasJson, String thirdExtras, InterstitialAdEventListener listener) {
        // 检查类是否存在
        Class<?> cls = null;
        try {
            cls = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            LogUtil.e(TAG, "Preload failure. Can not find the class of " + CLASS_NAME
                    + ", please make sure the GDT_AD_SDK be access.");
            e.printStackTrace();
        }
        // cls stays null only when Class.forName threw. In that case nothing is stored, and the
        // status keeps its previous value.
        if (cls == null) {
            return;
        }
        // The listener is stored before validation, so later async callbacks from an earlier
        // preload reach the newest listener.
        mContext = activity.getApplicationContext();
        mInterstitialAdEventListener = listener;
        // The last argument is our block id, which the ready and failed callbacks carry.
        if (!TextUtils.isEmpty(thirdExtras)) {
            mOurBlockId = thirdExtras;
        }
        if (TextUtils.isEmpty(unitId)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, GDT app key is empty, please check the server config.");
            return;
        }

        // Block id
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        } else {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, GDT block id is empty, please check the server config.");
            return;
        }
        // 解析JSON
        if (TextUtils.isEmpty(extrasJson)) {
            mStatusCode = 4;
            LogUtil.e(TAG, "Preload failure, GDT app secret is empty, please check the server config.");
            return;
        } else {
            // Both keys are read with getString, which throws if either key is absent. A missing
            // key therefore ends in status 4, the same as malformed JSON.
            try {
                JSONObject jsonObject = new JSONObject(extrasJson);
                mTime = jsonObject.getString("time");
                mHtmlUrl = jsonObject.getString("htmlUrl");
            } catch (JSONException e) {
                mStatusCode = 4;
                LogUtil.e(TAG, "Preload failure, parse the appSecret failure.");
                e.printStackTrace();
                return;
            }
            if (TextUtils.isEmpty(mHtmlUrl)) {
                mStatusCode = 4;
                LogUtil.e(TAG, "Preload failure, mHtmlUrl is empty, the server config may be error.");
                return;
            }
        }
        LogUtil.i(TAG, "GDT_YSInterstitial preload: " + mBlockId);
        // Status 1 marks a load in flight until one of the callbacks below moves it to 2 or 4.
        mStatusCode = 1;
        // 上报03 开始拉取广告
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
        // The NativeAD and its listener are created once per instance. Later preloads reuse them,
        // so the callbacks always write to these same fields.
        if (null == nativeAD) {
            nativeAD = new NativeAD(activity, unitId, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    LogUtil.i(TAG, "GDT_YS_Insert Ad download success." + mBlockId);
                    // A null list, an empty list and a null first element all end in status 4 and
                    // onAdFailed with THIRD_INFO_BEAN_ERROR.
                    if (null != list && !list.isEmpty()) {
                        LogUtil.d(TAG, "onADLoaded: " + list.size());
                        if (null != list.get(0)) {
                            // Only the first ad is used. It is also kept for the click and
                            // exposure calls in show.
                            nativeADDataRef = list.get(0);
                            NativeAdBean nativeAdBean = new NativeAdBean();
                            nativeAdBean.platformName = NAME;
                            nativeAdBean.ourBlockId = mBlockId;
                            nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                            nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                            nativeAdBean.title = nativeADDataRef.getTitle();
                            nativeAdBean.desc = nativeADDataRef.getDesc();
                            // The score is stored as text, for example a score of 4 becomes "4".
                            mScore = String.valueOf(nativeADDataRef.getAPPScore());
                            // App ads get the "免费下载" label and other ads get "立即打开".
                            if (nativeADDataRef.isAPP()) {
                                mAction = "免费下载";
                            } else {
                                mAction = "立即打开";
                            }
                            // The image and icon assets must be on disk before the ad counts as
                            // ready. The listener receives the bean that the download manager
                            // returns.
                            NativeDownloadManager.getInstance().download(mContext, mBlockId, nativeAdBean, new NativeDownloadListener() {
                                @Override
                                public void onDownloadSucceeded(NativeAdBean bean) {
                                    LogUtil.d(TAG, "onDownloadSucceeded: " + mBlockId);
                                    // If the template is still downloading, only ad is set here.
                                    // Readiness then comes from onDownloadCompleted further down.
                                    ad = true;
                                    mNativeAdBean = bean;
                                    // 上报04 资源拉取结果——成功
                                    if (html) {
                                        mStatusCode = 2;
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
                                public void onDownloadFailed(NativeAdBean bean) {
                                    LogUtil.d(TAG, "onDownloadFailed: " + mBlockId);
                                    // Sets status 4 only. The listener is not called, so callers
                                    // see this through getStatusCode.
                                    mStatusCode = 4;
                                }
                            });
                        } else {
                            LogUtil.e(TAG, "GDT_YS_Insert AD load success, but the AD data is null.");
                            mStatusCode = 4;
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT_YS info bean error");
                            }
                        }
                    } else {
                        LogUtil.e(TAG, "GDT_YS_Insert AD load success, but the AD data list is null or empty.");
                        mStatusCode = 4;
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT_YS AD data list is null or empty.");
                        }
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                    // As with onADError below, no listener callback happens; the failure shows
                    // only as status 4.
                    mStatusCode = 4;
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                    mStatusCode = 4;
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    LogUtil.d(TAG, "onADStatusChanged : " + nativeADDataRef);
                }
            });
        }
        // loadAD(1) requests one ad. The template work below starts at once, without waiting for
        // the ad.
        nativeAD.loadAD(1);
        // The unzipped template path comes from getFileNameByUrl and the archive path from
        // getFileAllNameByUrl, both under AD_HTML_ROOT_PATH.
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
        String htmlGZPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl);
        File htmlGzFile = new File(htmlGZPath);
        // Example: if the archive is already cached, html becomes true here. A later
        // onDownloadSucceeded then sees html true and announces readiness. If the archive is not
        // cached, it is fetched with rangeDownload.
        if (htmlGzFile.exists()) {
            html = true;
            IdsUtil.gunzip(mHtmlUrl);
            // If the ad assets were already done, this path sets status 2 but does not report 04
            // or call onCacheReady.
            if (ad) {
                mStatusCode = 2;
            }
        } else {
            // 下载压缩包
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, htmlGZPath, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    // nothing to do
                }

                @Override
                public void onDownloadProcess(double percent, long downloadSize) {
                    // nothing to do
                }

                // A failed template download leaves html false and fails this preload with status 4.
                @Override
                public void onDownloadFailed(String msg) {
                    LogUtil.e(TAG, "GDT_YS_Insert html download failed: " + msg);
                    mStatusCode = 4;
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT_YS html download failed: " + msg);
                    }
                }

                @Override
                public void onDownloadCompleted() {
                    // Example: assets finish first, so ad is true and html is false, and nothing
                    // is announced. When this callback runs, ad is true, so this branch reports
                    // ready.
                    html = true;
                    // 解压缩
                    IdsUtil.gunzip(mHtmlUrl);
                    if (ad) {
                        mStatusCode = 2;
                        // 上报04 资源拉取结果——成功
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
            });
        }
    }

    /**
     * mNativeAdBean must be non-null, so a preload must already have reached onDownloadSucceeded.
     */
    @Override
    public void show(final Activity activity, String extrasJson, String ourBlockId) {
        LogUtil.i(TAG, "GDT_YSInterstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The bean now carries the caller's block id instead of the one set when the ad loaded.
        mNativeAdBean.ourBlockId = mOurBlockId;
        // 上报14 调度策略胜出
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        // Bundles the ad assets, the template path and the extras into the object the manager
        // renders.
        NativeCustomBean nativeCustomBean = new NativeCustomBean(mOurBlockId, mNativeAdBean, mHtmlPath, mTime, mScore, mAction);
        InterstitialNativeManager.getInstance().showAd(activity, nativeCustomBean, new InterstitialAdEventListener() {
            @Override
            public void onAdClick(String mBlockId) {
                LogUtil.d(TAG, "onAdClick");
                // Passes the root content view to the SDK for its click statistics.
                if (nativeADDataRef != null) {
                    // onClick 用于广点通第三方统计
                    nativeADDataRef.onClicked(activity.findViewById(android.R.id.content));
                }
                // 上报06 点击上报
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("06")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClick(mBlockId);
                }
            }

            @Override
            public void onAdShow(String mBlockId, String pos) {
                LogUtil.d(TAG, "onAdShow");
                // 上报05 广告展现结果
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                // onExposured用于广点通第三方曝光统计
                if (nativeADDataRef != null) {
                    nativeADDataRef.onExposured(activity.findViewById(android.R.id.content));
                }
                // Clearing both flags means a later preload has to load a new ad and unpack the
                // template again before status 2 can return.
                ad = false;
                html = false;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdShow(mBlockId, pos);
                }
            }

            @Override
            public void onAdClose(String mBlockId) {
                LogUtil.d(TAG, "onAdClose");
                // Status 3 marks the ad as shown and closed, so getStatusCode no longer reports it
                // as available.
                mStatusCode = 3;
                // 上报07 展现关闭上报
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("07")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClose(mBlockId);
                }
            }

            @Override
            public void onAdFailed(String mBlockId, ValretixAdsError error, String errorMsg) {
                // A display failure sets status 4 and is forwarded as it is; no report event is
                // sent.
                mStatusCode = 4;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdFailed(mBlockId, error, errorMsg);
                }
            }

            @Override
            public void onCacheReady(String blockId) {

            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "GDT_YSInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }
}
