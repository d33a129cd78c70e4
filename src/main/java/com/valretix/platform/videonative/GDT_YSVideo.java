/*
 * Prepares and plays a native ad from the GDT (com.qq.e) SDK, shown together with a downloaded
 * HTML page. preload checks that the SDK is present and parses the config. It then starts two
 * independent jobs: the SDK ad load, followed by an asset download through NativeDownloadManager,
 * and the HTML zip fetch or cache hit, followed by gunzip. The shared flags ad and html let
 * whichever job finishes second set status 2, send the ready report and call onVideoReady. show
 * expects that ready state, wraps the caller's listener for VideoNativeManager, forwards events,
 * sends reports, and relays exposure and clicks to the SDK ad object.
 */
package com.valretix.platform.videonative;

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
import com.valretix.listener.NativeDownloadListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 腾讯优数的视频原生广告
 * @name GDT_YSVideo.java
 */
public class GDT_YSVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_GDTYSVideo";
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";
    /**
     * Used only by preload's reflection check, so the platform does nothing when the SDK classes
     * are not on the classpath.
     */
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    /**
     * Read by getStatusCode. Set to 1 once the config is accepted, 2 when both downloads are done,
     * 3 after playback finishes, and 4 on every failure path.
     */
    private int mStatusCode = 0;

    private String mOurBlockId = ""; // 我方广告位id
    private String mHtmlPath = ""; // html 页面绝对路径
    private String mHtmlUrl = ""; // html 下载地址
    private String mTime = ""; // html 展示时长
    private String mScore = ""; // 星级
    private String mAction = ""; // 按钮按语 eg:打开或下载
    private Context mContext; // 上下文
    /**
     * html and ad are set from separate asynchronous callbacks, and each completion path checks
     * the other flag. Only the path that completes last reports ready, so onVideoReady fires once
     * per preload.
     */
    private boolean html = false; //html 是否下载完成
    private boolean ad = false; //ad 是否下载完成

    /**
     * Assigned only in onDownloadSucceeded; show dereferences it, so show depends on the ad
     * download having succeeded.
     */
    private NativeAdBean mNativeAdBean; //信息对象

    private VideoEventListener mVideoEventListener; //监听回调
    private NativeAD nativeAD; //第三方对象
    /**
     * The first ad returned by the SDK, kept so show can pass exposure and click events back to
     * it.
     */
    private NativeADDataRef nativeADDataRef; //第三方对象

    @Override
    public String[] requiredPermission() {
        // An empty array means the platform asks for no extra runtime permissions.
        return new String[]{};
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "GDT_YSVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appId, final String blockId,
                        String configStr, final VideoEventListener videoEventListener) {
        //判断是否集成优数的广告SDK
        try {
            // Class.forName throws when the class is absent; the catch below turns that into a
            // silent return, leaving the status unchanged.
            Class cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "GDT_YSVideo preload: " + blockId);
        this.mVideoEventListener = videoEventListener;
        // The application context is kept rather than the Activity, so the download callbacks do
        // not hold the Activity.
        mContext = activity.getApplicationContext();

        // A missing config, a missing key, or an empty htmlUrl all end the same way: status 4 and
        // no load is started.
        if (TextUtils.isEmpty(configStr)) {
            mStatusCode = 4;
            return;
        }
        try {
            JSONObject object = new JSONObject(configStr);
            // getString throws when "time" or "htmlUrl" is missing. That path sets 4 and returns,
            // like an empty config.
            mTime = object.getString("time");
            mHtmlUrl = object.getString("htmlUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            mStatusCode = 4;
            return;
        }
        if (TextUtils.isEmpty(mHtmlUrl)) {
            mStatusCode = 4;
            return;
        }
        // Status 1 marks that loading has begun; it stays there until a completion or failure
        // callback changes it.
        mStatusCode = 1;
        //预请求上报
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId("GDT_YS").setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // A repeated preload reuses the existing NativeAD and its listener, so that listener keeps
        // the blockId captured by the first call.
        if (nativeAD != null) {
            nativeAD.loadAD(1);
        } else {
            nativeAD = new NativeAD(activity, appId, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    // loadAD(1) requests one ad, so only the first list entry is used.
                    LogUtil.d(TAG, "onADLoaded: " + list.size());
                    if (list.get(0) != null) {
                        nativeADDataRef = list.get(0);
                        NativeAdBean infoBean = new NativeAdBean();
                        infoBean.platformName = NAME;
                        infoBean.ourBlockId = blockId;
                        infoBean.iconUrl = nativeADDataRef.getIconUrl();
                        infoBean.imageUrl = nativeADDataRef.getImgUrl();
                        infoBean.title = nativeADDataRef.getTitle();
                        infoBean.desc = nativeADDataRef.getDesc();
                        // getAPPScore is turned into text and passed to the HTML view through
                        // NativeCustomBean in show.
                        mScore = String.valueOf(nativeADDataRef.getAPPScore());
                        // App ads get a download label and other ads get an open label; the text
                        // becomes mAction for the page.
                        if (nativeADDataRef.isAPP()) {
                            mAction = "免费下载";
                        } else {
                            mAction = "立即打开";
                        }
                        // The bean's icon and image are fetched by NativeDownloadManager. The bean
                        // returned on success replaces infoBean as mNativeAdBean, so show uses the
                        // downloaded version.
                        NativeDownloadManager.getInstance().download(mContext, blockId, infoBean, new NativeDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean bean) {

                                LogUtil.d(TAG, "onDownloadSucceeded");
                                // ad is set before html is checked. If the HTML finishes later,
                                // its own callback sees ad as true and does the ready step
                                // instead.
                                ad = true;
                                mNativeAdBean = bean;
                                if (html) {
                                    mStatusCode = 2;
                                    //渲染完成上报
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("04")
                                            .setDspId("GDT_YS").setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportVideo(builder);
                                    if (mVideoEventListener != null) {
                                        mVideoEventListener.onVideoReady(mOurBlockId);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean bean) {
                                LogUtil.d(TAG, "onDownloadFailed");
                                // A failed asset download sets status 4 without calling the
                                // caller's listener, so the failure is visible only through
                                // getStatusCode.
                                mStatusCode = 4;

                            }
                        });
                    } else {
                        // This is the one load failure in preload that also notifies the listener;
                        // the onNoAD and onADError paths below only set the status.
                        mStatusCode = 4;
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT_YS info bean error");
                        }
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    LogUtil.d(TAG, "onNoAD: " + error.getErrorCode() + "   " + error.getErrorMsg());
                    mStatusCode = 4;
                }

                @Override
                public void onADError(NativeADDataRef adData, AdError error) {
                    LogUtil.d(TAG, "onADError: " + error.getErrorCode() + "   " + error.getErrorMsg());
                    mStatusCode = 4;
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    LogUtil.d(TAG, "onADStatusChanged");
                }
            });
            nativeAD.loadAD(1);
        }

        // The zip path uses the full file name from the URL, while mHtmlPath uses the other
        // helper's name. rangeDownload below writes to the same zip path, so a later preload with
        // the same URL finds it cached.
        final File htmlZip = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl));
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
        // A cached zip skips the network. It is gunzipped again and html is set at once, so if the
        // ad is already done the ready step runs synchronously here.
        if (htmlZip.exists()) {
            html = true;
            IdsUtil.gunzip(mHtmlUrl);
            if (ad) {
                mStatusCode = 2;
                //渲染完成上报
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId("GDT_YS").setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        } else {
            // The ready logic in onDownloadCompleted mirrors the cached branch above. Status 2
            // requires both the zip to be unpacked and the ad assets to be downloaded.
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl), new DownloadListener() {
                @Override
                public void onDownloadProcess(double progress, long currSize) {
                }

                @Override
                public void onDownloadFailed(String errMessage) {
                    // An HTML download failure only sets status 4, even if the ad itself loaded.
                    mStatusCode = 4;
                }

                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadCompleted() {
                    html = true;
                    IdsUtil.gunzip(mHtmlUrl);
                    if (ad) {
                        mStatusCode = 2;
                        //渲染完成上报
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId("GDT_YS").setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String appId, String blockId) {
        LogUtil.i(TAG, "GDT_YSVideo show: " + blockId);
        // An empty blockId keeps the previously stored mOurBlockId. That value is copied onto the
        // ad bean, so later reports and the custom bean use it.
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }
        mNativeAdBean.ourBlockId = mOurBlockId;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId("GDT_YS").setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportVideo(builder);

        // Bundles everything collected during preload: the ad bean, the unpacked HTML path, the
        // display time from config, the score text and the button text.
        NativeCustomBean userBean = new NativeCustomBean(mOurBlockId, mNativeAdBean, mHtmlPath, mTime, mScore, mAction);

        // Wraps the caller's listener so each playback event first sends its report and updates
        // status or SDK state, then forwards to mVideoEventListener. onVideoReady and
        // onVideoFailed are deliberately left empty here.
        VideoNativeManager.getInstance().showAd(activity, userBean, new VideoEventListener() {
            @Override
            public void onVideoReady(String blockId) {

            }

            @Override
            public void onPlayFailed(String msg) {
                LogUtil.d(TAG, "onPlayFailed");
                // Play failure moves status to 4, so getStatusCode no longer reports this ad as
                // ready.
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(msg);
                }
            }

            @Override
            public void onVideoFailed(String blockId, ValretixAdsError error, String msg) {

            }

            @Override
            public void onVideoStarted(String blockId, String error) {
                LogUtil.d(TAG, "onVideoStarted");
                //播放上报
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setDspId("GDT_YS").setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportVideo(builder);

                if (nativeADDataRef != null) {
                    // The SDK is told of exposure using the Activity's root content view, because
                    // the ad is drawn by the HTML page and there is no SDK-specific view.
                    nativeADDataRef.onExposured(activity.findViewById(android.R.id.content));
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(blockId, NAME);
                }
            }

            @Override
            public void onVideoFinished(String blockId, boolean fully) {
                LogUtil.d(TAG, "onVideoFinished: " + fully);
                // Clearing both flags after finishing means the next preload must complete both
                // downloads again before onVideoReady can fire.
                mStatusCode = 3;
                ad = false;
                html = false;
                //完成上报
                if (fully) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("08")
                            .setDspId("GDT_YS").setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportVideo(builder);
                }
                //关闭上报
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("07")
                        .setDspId("GDT_YS").setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(blockId, fully);
                }
            }

            @Override
            public void onVideoClick(String blockId) {
                LogUtil.d(TAG, "onVideoClick");
                // Clicks are passed to the SDK with the same root content view used for exposure,
                // before the click report and the caller's callback.
                if (nativeADDataRef != null) {
                    nativeADDataRef.onClicked(activity.findViewById(android.R.id.content));
                }
                //点击上报
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("06")
                        .setDspId("GDT_YS").setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(blockId);
                }
            }
        });
    }
}
