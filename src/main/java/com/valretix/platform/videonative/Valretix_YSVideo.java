/*
 * Turns a native ad into a video-style ad shown through an HTML template. preload reads time and
 * htmlUrl from the extras JSON, starts the native ad load and gets the gzipped template, either
 * reusing a file on disk or downloading it. The html and ad flags let the two arrivals meet in
 * either order: whichever finishes second sets the status and calls onVideoReady. show packs the
 * ad fields, template path and extras into a NativeCustomBean and hands it to VideoNativeManager.
 * It forwards the page's events to the caller's listener and tells the native SDK about exposure,
 * click and close. show needs onCacheReady to have run first, since only that callback creates
 * mNativeAdBean.
 */
package com.valretix.platform.videonative;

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
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Valretix_YSVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_Valretix_YSVideo";

    public static final String NAME = "Valretix_YS";
    public static final String VERSION = "3.11.0";
    public static final String CLASS_NAME = "com.valretix.platform.nativead.ValretixNative";

    /**
     * The caller's listener, replaced on every preload call. Readiness, start, finish, click and
     * play-failure events are forwarded to it.
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Created and initialised on the first preload only; later preloads just call loadAd again, so
     * the appId and blockId they pass do not reach the SDK.
     */
    private AdxAdNativeSDK mAdxAdNativeSDK;
    /**
     * Flattened copy of the cached ad for the page, created lazily in onCacheReady and reused
     * across loads.
     */
    private NativeAdBean mNativeAdBean;
    /**
     * The cached source bean; it is handed back to the SDK for exposure, click and close.
     */
    private NativeAdBeanPro mNativeAdBeanPro;

    /**
     * Polled through getStatusCode. It is 0 at start, 1 after the extras parse, 2 once both the
     * template and the ad are ready, 3 after the page finishes, and 4 after any load, download or
     * play failure.
     */
    private int mStatusCode = 0;
    /**
     * Set only by show when given a non-empty block id; otherwise it keeps its earlier value,
     * which starts as an empty string.
     */
    private String mOurBlockId = "";
    private String mTime = "";
    private String mHtmlUrl = "";
    /**
     * Root path plus the name from getFileNameByUrl, unlike the archive file, which uses
     * getFileAllNameByUrl; the activity searches this directory for index.html.
     */
    private String mHtmlPath = "";
    private String mScore = "";
    private String mAction = "";

    // Ready only once both the HTML template and the ad data are available
    private boolean html = false;
    /**
     * Both flags are cleared only in onVideoFinished, so after a show the next preload must bring
     * both back before readiness is reported again.
     */
    private boolean ad = false;

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Valretix_YS getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * The listener is stored before validation, so even an early return replaces the previous one.
     * An empty blockId or extras returns without changing the status or starting any load.
     */
    @Override
    public void preload(Activity activity, String appId, String blockId, String extras,
            VideoEventListener videoEventListener) {
        mVideoEventListener = videoEventListener;

        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        LogUtil.i(TAG, "Valretix_YS preload: " + activity + " " + appId + " " + blockId);

        // getString throws JSONException when a key is absent, so both time and htmlUrl are
        // required; for example {"time":"15"} alone returns here with the status still at its
        // earlier value.
        try {
            JSONObject extrasObj = new JSONObject(extras);
            mTime = extrasObj.getString("time");
            mHtmlUrl = extrasObj.getString("htmlUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Status 1 and the first report happen only after a successful parse.
        mStatusCode = 1;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        if (mAdxAdNativeSDK == null) {
            mAdxAdNativeSDK = new AdxAdNativeSDK();
            // This listener is bound once, at first init, so its callbacks use the blockId
            // captured from that first preload call.
            mAdxAdNativeSDK.init(activity, appId, blockId, new InterstitialAdEventListener() {
                @Override
                public void onAdShow(String platformId, String blockId) {
                    LogUtil.d(TAG, "onAdShow");
                }

                @Override
                public void onAdClick(String blockId) {
                    LogUtil.d(TAG, "onAdClick");
                }

                @Override
                public void onAdClose(String blockId) {
                    LogUtil.d(TAG, "onAdClose");
                }

                @Override
                public void onAdFailed(String platformId, ValretixAdsError valretixAdError, String blockId) {
                    LogUtil.d(TAG, "onAdFailed:" + blockId);
                    // Only the status changes; the caller's listener is not told about the
                    // failure.
                    mStatusCode = 4;
                }

                @Override
                public void onCacheReady(String cacheBlockId) {
                    LogUtil.d(TAG, "onCacheReady");
                    ad = true;

                    // blockId here is preload's parameter, not cacheBlockId, and the cache is read
                    // under the key "Valretix". desc, icon, first image, title, score and action
                    // are copied out for the page.
                    mNativeAdBeanPro = NativeCacheManager.getInstance().getNativeCache(blockId, "Valretix");
                    if (mNativeAdBean == null) {
                        mNativeAdBean = new NativeAdBean();
                    }
                    mNativeAdBean.platformName = NAME;
                    mNativeAdBean.desc = mNativeAdBeanPro.desc;
                    mNativeAdBean.iconUrl = mNativeAdBeanPro.iconUrl;
                    mNativeAdBean.imageUrl = mNativeAdBeanPro.firstImageUrl();
                    mNativeAdBean.title = mNativeAdBeanPro.title;
                    // The numeric score is converted with String.valueOf, so the page receives it
                    // as a string.
                    mScore = String.valueOf(mNativeAdBeanPro.score);
                    mAction = mNativeAdBeanPro.actionText;

                    // Reports ready only if the template already arrived; otherwise the template
                    // branch below reports it when it finishes.
                    if (html) {
                        mStatusCode = 2;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    }
                }
            });
            mAdxAdNativeSDK.loadAd();
        } else {
            mAdxAdNativeSDK.loadAd();
        }

        // The archive is stored at the full-name path, while mHtmlPath uses the shorter name the
        // activity scans.
        File htmlTarFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl));
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
        // An archive already on disk is reused: html is set and the archive unpacked straight
        // away. Readiness is reported here only if onCacheReady already ran.
        if (htmlTarFile.exists()) {
            html = true;
            IdsUtil.gunzip(mHtmlUrl);
            if (ad) {
                mStatusCode = 2;
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        } else {
            // Otherwise the archive is range-downloaded to the same full-name path that the
            // existence check above uses.
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, ValretixAdsConfig.AD_HTML_ROOT_PATH +
                    IdsUtil.getFileAllNameByUrl(mHtmlUrl), new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadProcess(double percent, long downloadSpeed) {

                }

                @Override
                public void onDownloadCompleted() {
                    LogUtil.d(TAG, "onDownloadCompleted");
                    // Same meeting point as above: the template side reports readiness only when
                    // the ad side is already done.
                    html = true;
                    IdsUtil.gunzip(mHtmlUrl);
                    if (ad) {
                        mStatusCode = 2;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String msg) {
                    LogUtil.d(TAG, "onDownloadFailed:" + msg);
                    // Only the status changes; the caller is not told, and html stays false, so
                    // readiness is never reported for this load.
                    mStatusCode = 4;
                }
            });
        }


    }

    /**
     * Precondition: onCacheReady has run, since mNativeAdBean is dereferenced below without a null
     * check.
     */
    @Override
    public void show(Activity activity, String adspaceId, String blockId) {
        LogUtil.i(TAG, "Valretix_YS show: " + activity + " " + blockId);

        // An empty blockId keeps the earlier id, which is then stamped on the bean and on every
        // report.
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }
        mNativeAdBean.ourBlockId = mOurBlockId;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportVideo(builder);

        NativeCustomBean nativeCustomBean = new NativeCustomBean(mOurBlockId, mNativeAdBean,
                mHtmlPath, mTime, mScore, mAction);

        // VideoNativeManager stores this listener, and VideoNativeActivity's events reach it
        // through the manager.
        VideoNativeManager.getInstance().showAd(activity, nativeCustomBean, new VideoEventListener() {
            @Override
            public void onVideoReady(String blockId) {

            }

            @Override
            public void onVideoStarted(String blockId, String platId) {
                LogUtil.d(TAG, "onVideoStarted");
                // Exposure is sent to the SDK when the page reports start, which the activity does
                // after pushing the data into the page.
                if (mAdxAdNativeSDK != null) {
                    mAdxAdNativeSDK.onAdExposure(mNativeAdBeanPro);
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(blockId, NAME);
                }
            }

            @Override
            public void onVideoFinished(String blockId, boolean isComplete) {
                LogUtil.d(TAG, "onVideoFinished:" + isComplete);
                if (mAdxAdNativeSDK != null) {
                    mAdxAdNativeSDK.onAdClose(mNativeAdBeanPro);
                }
                // Clearing both flags means a later preload must bring back both the template and
                // the ad before it reports ready again. The completion report is sent only when
                // isComplete is true.
                ad = false;
                html = false;
                mStatusCode = 3;
                if (isComplete) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("08")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportVideo(builder);
                }

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(blockId, isComplete);
                }
            }

            @Override
            public void onVideoClick(String blockId) {
                LogUtil.d(TAG, "onVideoClick");
                // The activity comes from the manager's weak reference; the SDK click is skipped
                // if the activity is gone or finishing, but the caller is still told.
                Activity activity = VideoNativeManager.getInstance().getActivity();

                if (mAdxAdNativeSDK != null && activity != null && !activity.isFinishing()) {
                    mAdxAdNativeSDK.onAdClick(activity, mNativeAdBeanPro);
                }

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(blockId);
                }
            }

            @Override
            public void onPlayFailed(String errPlayer) {
                LogUtil.d(TAG, "onPlayFailed");
                // The manager passes the block id through as errPlayer.
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(errPlayer);
                }
            }

            @Override
            public void onVideoFailed(String platformId, ValretixAdsError valretixAdError, String ourBlockId) {

            }
        });

    }

    @Override
    public String[] requiredPermission() {
        // No extra permissions are needed, so the array is empty.
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
