/*
 * Splash platform adapter that loads a native ad through AdxAdNativeSDK and a packed HTML
 * template, then shows them with SplashNativeView. preload parses the template settings and starts
 * the ad load and the template download side by side. The flags ad and html record each
 * completion, and whichever finishes second sets status 2, reports event "04" and calls
 * onAdsReady. show must follow a preload whose ad load succeeded. It fills the block id, reports
 * "14" and builds the view on the UI thread. The view's callbacks are relayed both to the SDK for
 * exposure, click and close tracking and to the caller's listener.
 */
package com.valretix.platform.splashnative;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdNativeSDK;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Valretix_YSSplash extends BaseSplashPlatform {

    public static final String CLASS_NAME = "com.valretix.platform.splashnative.Valretix_YSSplash";
    public static final String NAME = "Valretix_YS";
    public final static String VERSION = "3.11.0";

    private static final String TAG = "ValretixAds_Valretix_YSSplash";
    private Activity mActivity;
    /**
     * Set to 0 at start, 1 while loading, 2 when both ad and template are ready, 3 once presented,
     * and 4 on any failure.
     */
    private int mStatusCode = 0; // 状态码
    private String mOurBlockId = "";
    /**
     * Filled from preload's time argument and used as the key when reading the native cache.
     */
    private String mBlockId = "";
    private NativeAdBean mNativeAdBean;
    private SplashAdListener mSplashAdListener;
    private String mTime = "";
    private String mHtmlUrl = "";
    private String mHtmlPath = "";
    private String mScore = "";
    private String mAction = "";
    /**
     * Completion flags for the template and the ad. Readiness fires only when the second of the
     * two becomes true.
     */
    private boolean html = false;
    private boolean ad = false;
    private AdxAdNativeSDK mAdxAdNativeSDK;
    private NativeAdBeanPro mNativeAdBeanPro;
    private SplashNativeView mSplashNativeView;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
        if (mSplashNativeView != null) {
            mSplashNativeView.onDestory();
        }
    }

    @Override
    public void preload(Activity activity, String appId, String blockId, String time, String extra, SplashAdListener splashAdListener) {
        mSplashAdListener = splashAdListener;
        mActivity = activity;
        // An empty appId fails at once with status 4 and no listener call.
        if (TextUtils.isEmpty(appId)) {
            mStatusCode = 4;
            return;
        }
        if (!TextUtils.isEmpty(time)) {
            mBlockId = time;
        }
        // With no blockId JSON nothing loads, and the status keeps its previous value, which is 0
        // on a first call.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        try {
            // blockId must be a JSON object with string keys time and htmlUrl. If either is
            // missing, JSONException returns early without changing the status.
            JSONObject jsonObject = new JSONObject(blockId);
            mTime = jsonObject.getString("time");
            mHtmlUrl = jsonObject.getString("htmlUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Valretix_YSSplash preload: " + appId + " " + time + " " + extra);
        mStatusCode = 1;
        // Cleared so that a repeated preload waits for a fresh cache before reporting readiness.
        ad = false;
        // 上报请求结果
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION);
        ReportHelper.getInstance().reportSplash(builder);
        // 加载广告
        if (mAdxAdNativeSDK == null) {
            // The SDK and its listener are created only on the first preload. Later calls just
            // call loadAd, so the appId and time from that first init stay in use.
            mAdxAdNativeSDK = new AdxAdNativeSDK();
            mAdxAdNativeSDK.init(mActivity, appId, time, new InterstitialAdEventListener() {
                @Override
                public void onAdShow(String s, String s1) {
                    LogUtil.d(TAG, "onAdShow");
                }

                @Override
                public void onAdClick(String s) {
                    LogUtil.d(TAG, "onAdClick");
                }

                @Override
                public void onAdClose(String s) {
                    LogUtil.d(TAG, "onAdClose");
                }

                @Override
                public void onAdFailed(String s, ValretixAdsError valretixAdsError, String s1) {
                    LogUtil.d(TAG, "onAdFailed:" + s1);
                    mStatusCode = 4;
                }

                @Override
                public void onCacheReady(String s) {
                    // A missing cache entry counts as failure: status 4 is set and the caller's
                    // listener is not called.
                    mNativeAdBeanPro = NativeCacheManager.getInstance().getNativeCache(mBlockId, "Valretix");
                    if (null == mNativeAdBeanPro) {
                        mStatusCode = 4;
                        return;
                    }
                    ad = true;
                    LogUtil.d(TAG, "onCacheReady:" + mNativeAdBeanPro);
                    if (mNativeAdBean == null) {
                        mNativeAdBean = new NativeAdBean();
                    }
                    mNativeAdBean.platformName = NAME;
                    mNativeAdBean.desc = mNativeAdBeanPro.desc;
                    mNativeAdBean.iconUrl = mNativeAdBeanPro.iconUrl;
                    // Copies the cached fields into the bean that SplashNativeView sends to the
                    // page. The score is turned into text with String.valueOf.
                    mNativeAdBean.imageUrl = mNativeAdBeanPro.firstImageUrl();
                    mNativeAdBean.title = mNativeAdBeanPro.title;
                    mScore = String.valueOf(mNativeAdBeanPro.score);
                    mAction = mNativeAdBeanPro.actionText;
                    // If the template is not ready yet, the download callback reports readiness
                    // later when it sees ad set.
                    if (html) {
                        mStatusCode = 2;
                        // 上报缓存完成
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION);
                        ReportHelper.getInstance().reportSplash(builder);

                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsReady(mOurBlockId);
                        }
                    }
                }
            });
            mAdxAdNativeSDK.loadAd();
        } else {
            mAdxAdNativeSDK.loadAd();
        }

        // 下载html
        File htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl));
        // The download target uses getFileAllNameByUrl, but show passes this getFileNameByUrl path
        // to SplashNativeView, which searches it for index.html.
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH+IdsUtil.getFileNameByUrl(mHtmlUrl);
        // An existing download is reused without fetching again, but it is still unpacked with
        // gunzip before use.
        if (htmlFile.exists()) {
            html = true;
            IdsUtil.gunzip(mHtmlUrl);
            if (ad) {
                mStatusCode = 2;
                // 上报缓存完成
                ReportHelper.Builder builder1 = new ReportHelper.Builder().setEventType("04").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION);
                ReportHelper.getInstance().reportSplash(builder1);

                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsReady(mOurBlockId);
                }
            }
        } else {
            // Completion and failure arrive asynchronously through this listener. A failure only
            // sets status 4 and does not notify the caller.
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl), new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadCompleted() {
                    LogUtil.d(TAG, "onDownloadCompleted");
                    html = true;
                    IdsUtil.gunzip(mHtmlUrl);
                    if (ad) {
                        mStatusCode = 2;
                        // 上报缓存完成
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION);
                        ReportHelper.getInstance().reportSplash(builder);

                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsReady(mOurBlockId);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    LogUtil.d(TAG, "onDownloadFailed:" + msg);
                    mStatusCode = 4;
                }

                @Override
                public void onDownloadProcess(double percent, long speed) {

                }
            });
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String placementId, String ourBlockId) {
        LogUtil.i(TAG, "Valretix_YSSplash show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // mNativeAdBean is created only in onCacheReady, so show relies on a successful ad load
        // having happened first.
        mNativeAdBean.ourBlockId = mOurBlockId;
        // 上报展示开始
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportSplash(builder);
        // A finishing activity gets no view and no callback.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplashNativeView = new SplashNativeView();
                    // The view scans mHtmlPath for the page, and time comes from the blockId JSON,
                    // not from preload's time argument.
                    mSplashNativeView.showSplash(mActivity, viewGroup, mNativeAdBean, mHtmlPath, mTime, mScore, mAction, new SplashAdListener() {
                        @Override
                        public void onAdSkip(long time) {
                            // 上报跳过
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("16").setDspId(Valretix_YSSplash.NAME).setDspVersion(Valretix_YSSplash.VERSION).setBlockId(mOurBlockId).setUserTime((int) (time));
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdSkip(time);
                            }
                        }

                        @Override
                        public void onAdsPresent(String s) {
                            // The page has received its data, so the ad counts as shown and
                            // exposure is tracked.
                            mStatusCode = 3;
                            if (null != mAdxAdNativeSDK) {
                                mAdxAdNativeSDK.onAdExposure(mNativeAdBeanPro);
                            }
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(s);
                            }
                        }

                        @Override
                        public void onAdsClick(String s) {
                            if (null != mAdxAdNativeSDK) {
                                mAdxAdNativeSDK.onAdClick(mActivity, mNativeAdBeanPro);
                            }
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(s);
                            }

                            // 跳转类型不为3时，点击后直接关闭广告
                            try {
                                // After a click, a jump type other than 3 closes the ad as
                                // COMPLETED. A null AdInfo leaves it open, and any exception
                                // during the lookup closes it anyway.
                                AdData.AdInfo adInfo = mAdxAdNativeSDK.getAdInfo(mNativeAdBeanPro.adId);
                                if (adInfo != null) {
                                    if (adInfo.getBasicInfo().getJumpType() != 3) {
                                        // Calls this listener's own onAdsDismissed, so SDK close
                                        // tracking and the caller's dismiss callback both run.
                                        onAdsDismissed(s, ValretixAds.FinishState.COMPLETED);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onAdsDismissed(s, ValretixAds.FinishState.COMPLETED);
                            }
                        }


                        @Override
                        public void onAdsDismissed(String s, ValretixAds.FinishState finishState) {
                            if (null != mAdxAdNativeSDK) {
                                mAdxAdNativeSDK.onAdClose(mNativeAdBeanPro);
                            }
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(s, finishState);
                            }
                        }

                        @Override
                        public void onAdsFailure(String s, ValretixAdsError valretixAdsError, String s1) {
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(s, valretixAdsError, s1);
                            }
                        }

                        // Readiness is already reported from preload, so the view's ready callback
                        // is ignored.
                        @Override
                        public void onAdsReady(String s) {

                        }
                    });
                }
            });

        }
    }

    @Override
    public int getStatusCode(String s) {
        return mStatusCode;
    }
}
