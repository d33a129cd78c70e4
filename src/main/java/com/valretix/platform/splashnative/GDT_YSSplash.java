/*
 * Loads one native ad from the NativeAD SDK and an HTML template named in extraInfo, then shows
 * them together as a splash screen through SplashNativeView. preload starts two independent paths.
 * The SDK path copies the first ad's fields into mNativeAdBean and has NativeDownloadManager fetch
 * its assets; the template path reuses or downloads a file under the HTML root folder. Flags ad
 * and html record each completion, and whichever path finishes after the other sets mStatusCode to
 * 2 and calls onAdsReady. show then renders the bean, template path, time, score and action text
 * on the UI thread, reporting each view event with ReportHelper and relaying it to the caller's
 * listener.
 */
package com.valretix.platform.splashnative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.NativeDownloadListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GDT_YSSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAds_GDT_YSSplash";
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    /**
     * Value returned by getStatusCode: 0 before any preload, 1 once block id and template URL are
     * present, 2 when ad assets and template are both ready, 3 after the view reports
     * presentation, and 4 on the failures set below.
     */
    private int mStatusCode = 0;
    private Context mContext;
    private Activity mActivity;
    private NativeAD nativeAD;
    private NativeADDataRef nativeADDataRef;
    private SplashAdListener mSplashAdListener;
    /**
     * Block id supplied by show; it stays empty until show passes a non-empty one, so readiness
     * callbacks fired during preload carry whatever value it holds at that moment.
     */
    private String mOurBlockId = "";
    private String mBlockId = "";
    /**
     * Bean handed to the view: filled from the SDK ad, then replaced by the bean
     * NativeDownloadManager returns on success.
     */
    private NativeAdBean mNativeAdBean = new NativeAdBean();
    /**
     * mTime and mHtmlUrl come from the "time" and "htmlUrl" keys of extraInfo; mHtmlPath is the
     * local template location derived from that URL and passed to the view.
     */
    private String mTime = "";
    private String mHtmlUrl = "";
    private String mHtmlPath = "";
    /**
     * App score as text and the button label chosen by isAPP, both passed unchanged to the view.
     */
    private String mScore="";
    private String mAction="";
    /**
     * Set once the template file is on disk and gunzip has been called on it.
     */
    private boolean html = false;
    /**
     * Set once NativeDownloadManager reports the ad assets downloaded; cleared at each preload
     * that has a template URL.
     */
    private boolean ad = false;
    private SplashNativeView mSplashNativeView;

    /**
     * If the SDK class cannot be loaded, preload returns before storing the listener or activity.
     * Otherwise an empty block id, empty extraInfo or empty template URL ends with status 4.
     */
    @Override
    public void preload(Activity activity, String appKey, String extraInfo, final String blockId, final String orientation, SplashAdListener listener) {
        Class<?> clazz;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }
        LogUtil.i(TAG, "GDT_YSSplash preload: " + blockId);
        mSplashAdListener = listener;
        mActivity = activity;
        // The application context goes to NativeDownloadManager, while the activity itself is used
        // by the SDK constructor and by show's UI-thread work.
        mContext = activity.getApplicationContext();

        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
            if (!TextUtils.isEmpty(extraInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    // getString throws if either key is absent, which ends preload through the
                    // catch below.
                    mTime = jsonObject.getString("time");
                    mHtmlUrl = jsonObject.getString("htmlUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (!TextUtils.isEmpty(mHtmlUrl)) {
                    // Status 1 marks loading as started, and clearing ad keeps the template branch
                    // from firing readiness on an earlier preload's result.
                    mStatusCode = 1;
                    ad = false;
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // The NativeAD instance and its listener are created once and reused; a later
                    // preload only requests one more ad, and the same listener keeps writing into
                    // these fields.
                    if (nativeAD != null) {
                        nativeAD.loadAD(1);
                    } else {
                        nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                            @Override
                            public void onADLoaded(List<NativeADDataRef> list) {
                                LogUtil.d(TAG, "onADLoaded: " + list.size());
                                // The request asks for one ad, and only the first list entry is
                                // used.
                                if (list.get(0) != null) {
                                    nativeADDataRef = list.get(0);

                                    mNativeAdBean.platformName = NAME;
                                    mNativeAdBean.ourBlockId = mBlockId;
                                    mNativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                                    mNativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                                    mNativeAdBean.title = nativeADDataRef.getTitle();
                                    mNativeAdBean.desc = nativeADDataRef.getDesc();
                                    mScore = String.valueOf(nativeADDataRef.getAPPScore());
                                    if (nativeADDataRef.isAPP()) {
                                        mAction="免费下载";
                                    } else {
                                        mAction="立即打开";
                                    }

                                    // On success the downloaded bean replaces mNativeAdBean;
                                    // readiness fires here only if the template has already
                                    // arrived.
                                    NativeDownloadManager.getInstance().download(mContext, mBlockId, mNativeAdBean, new NativeDownloadListener() {
                                        @Override
                                        public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                                            LogUtil.d(TAG, "onDownloadSucceeded");
                                            ad = true;
                                            mNativeAdBean = nativeAdBean;
                                            // If html is still false, the template branch fires
                                            // readiness later, because ad is now true.
                                            if (html) {
                                                mStatusCode = 2;
                                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                                        .setEventType("04")
                                                        .setDspId(NAME).setDspVersion(VERSION);
                                                ReportHelper.getInstance().reportSplash(builder);

                                                if (mSplashAdListener != null) {
                                                    mSplashAdListener.onAdsReady(mOurBlockId);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                            LogUtil.d(TAG, "onDownloadFailed");
                                            // Asset failure sets status 4 without calling
                                            // onAdsFailure, so the caller sees it only through
                                            // getStatusCode.
                                            mStatusCode = 4;
                                        }
                                    });
                                } else {
                                    // A null first entry is the one SDK outcome reported to the
                                    // listener as a failure; onNoAD and onADError below only set
                                    // status 4.
                                    mStatusCode = 4;
                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, NAME+" info bean error");
                                    }
                                }
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                                mStatusCode = 4;
                            }

                            @Override
                            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                                LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                                mStatusCode = 4;
                            }

                            @Override
                            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                                LogUtil.d(TAG, "onADStatusChanged");
                            }
                        });
                        nativeAD.loadAD(1);
                    }

                    // 开启预加载后，文件夹中没有 html 则下载
                    File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl));
                    // The existence check and the download target use getFileAllNameByUrl, while
                    // the path handed to the view uses getFileNameByUrl.
                    mHtmlPath=ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
                    if (file.exists()) {
                        html = true;
                        // gunzip is called on a cached template on every preload, just as after a
                        // fresh download.
                        IdsUtil.gunzip(mHtmlUrl);

                        // Readiness fires here only if the ad assets finished first; otherwise
                        // onDownloadSucceeded fires it, because html is now true.
                        if (ad) {
                            mStatusCode = 2;
                            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder2);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsReady(mOurBlockId);
                            }
                        }

                    } else {
                        // The download writes to the same full-name path checked above, so a later
                        // preload finds the file and skips the network.
                        HttpHelper.getInstance().rangeDownload(mHtmlUrl, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl), new DownloadListener() {
                            @Override
                            public void onDownloadStarted() {
                            }

                            @Override
                            public void onDownloadCompleted() {
                                html = true;
                                IdsUtil.gunzip(mHtmlUrl);

                                // Same join as the cached branch: the second of the two paths to
                                // finish reports event 04 and calls onAdsReady.
                                if (ad) {
                                    mStatusCode = 2;
                                    ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                            .setEventType("04")
                                            .setDspId(NAME).setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportSplash(builder2);

                                    if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsReady(mOurBlockId);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadProcess(double v, long l) {
                            }

                            // A failed template download sets status 4.
                            @Override
                            public void onDownloadFailed(String s) {
                                mStatusCode = 4;
                            }
                        });
                    }
                } else {
                    mStatusCode = 4;
                }
            } else {
                mStatusCode = 4;
            }
        } else {
            mStatusCode = 4;
        }
    }

    /**
     * The argument is ignored; each instance keeps a single status for its one block.
     */
    @Override
    public int getStatusCode(String s) {
        return mStatusCode;
    }

    /**
     * Renders whatever bean, path, time, score and action are held when it is called, so these
     * come from the latest preload callbacks. mActivity is dereferenced without a check, so
     * preload must have stored it.
     */
    @Override
    public void show(final ViewGroup viewGroup, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "GDT_YSSplash show: " + ourBlockId);
        // An empty ourBlockId keeps the previous id. That id is copied into the bean and into
        // every report below.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mNativeAdBean.ourBlockId = mOurBlockId;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportSplash(builder);

        // A finishing activity gets no view and no further callbacks, although event 14 has
        // already been reported.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call builds a new view, and onDestory releases only the most recent
                    // one.
                    mSplashNativeView = new SplashNativeView();
                    mSplashNativeView.showSplash(mActivity, viewGroup, mNativeAdBean, mHtmlPath, mTime, mScore, mAction, new SplashAdListener() {
                        // The view's own ready signal is dropped, since readiness is announced
                        // from preload.
                        @Override
                        public void onAdsReady(String s) {
                        }

                        @Override
                        public void onAdSkip(long l) {
                            LogUtil.d(TAG, "onAdSkip");
                            // The skip time l is narrowed to int for the report, then passed
                            // unchanged to the caller.
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("16")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId)
                                    .setUserTime((int) l);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdSkip(l);
                            }
                        }

                        @Override
                        public void onAdsPresent(String s) {
                            LogUtil.d(TAG, "onAdsPresent");
                            // Status 3 and the SDK exposure are tied to the view's present
                            // callback, so they happen only when the splash is actually shown, not
                            // when show is called.
                            mStatusCode = 3;
                            if (nativeADDataRef != null) {
                                nativeADDataRef.onExposured(viewGroup);
                            }
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(s);
                            }
                        }

                        @Override
                        public void onAdsClick(String s) {
                            LogUtil.d(TAG, "onAdsClick");
                            if (nativeADDataRef != null) {
                                // The click is forwarded to the SDK with the container view before
                                // event 06 is reported and the caller is told.
                                nativeADDataRef.onClicked(viewGroup);
                            }
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(s);
                            }
                        }

                        @Override
                        public void onAdsDismissed(String s, ValretixAds.FinishState finishState) {
                            LogUtil.d(TAG, "onAdsDismissed");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(s, finishState);
                            }
                        }

                        @Override
                        public void onAdsFailure(String s, ValretixAdsError valretixAdsError, String s1) {
                            // Failures raised by the view are passed through with their original
                            // block id and error, without a report event.
                            LogUtil.d(TAG, "onAdsFailure");
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(s, valretixAdsError, s1);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Pause and resume are no-ops; the view's resources are released only in onDestory.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
        // The null check covers onDestory being called before show has created any view.
        if (mSplashNativeView != null) {
            mSplashNativeView.onDestory();
        }
    }
}
