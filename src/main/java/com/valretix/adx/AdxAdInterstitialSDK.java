package com.valretix.adx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.properties.ClientProperties;

import java.io.File;

/**
 * 插屏广告 sdk
 */
public class AdxAdInterstitialSDK {

    private static final String TAG = "ValretixAds_AdxAdInterstitialSDK";
    /**
     * Single shared instance. Ad, listener and appkey below are overwritten by every init and
     * load.
     */
    private static AdxAdInterstitialSDK sInstance;
    private Context mContext;
    private InterstitialConfigManager mInterstitialConfigManager;
    private AdData.AdInfo mAdInfo;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private boolean isInit;
    private String mAppkey;

    private AdxAdInterstitialSDK() {
    }

    /**
     * Only creation is synchronized; the fields are not guarded.
     */
    public static synchronized AdxAdInterstitialSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AdxAdInterstitialSDK();
        }
        return sInstance;
    }

    /**
     * A null listener keeps the previous one. A null context aborts before registration. An empty
     * appkey reports APPKEY_ERROR but still registers and keeps the previous appkey, which may be
     * null.
     */
    public void init(Context ctx, String appkey, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "----------AdxAdInterstitialSDK init----------");
        if (null != listener) {
            mInterstitialAdEventListener = listener;
        }
        if (ctx == null) {
            LogUtil.e(TAG, "context error!!!");
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed("", ValretixAdsError.INTERNAL_ERROR, "context error");
            }
            return;
        }
        mContext = ctx.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "appkey error!!!");
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed("", ValretixAdsError.APPKEY_ERROR, "appkey error");
            }
        } else {
            mAppkey = appkey;
        }
        // Re-registered on every call that has a context.
        ClientProperties.sdkMap.put("dspinterstitial", AdxAdInterstitialSDK.this);
        if (!isInit) {
            isInit = true;
        }
    }

    /**
     * 检查图片资源是否已经下载缓存完毕
     *
     * @return 是否可以展示插屏广告
     */
    public boolean getCacheReady() {
        LogUtil.i(TAG, "----------AdxAdInterstitialSDK getCacheReady----------");
        if (null == mAdInfo) {
            LogUtil.d(TAG, "mAdInfo is null");
            return false;
        }
        if (null == mAdInfo.getExtraInfo().getImgUrls() || mAdInfo.getExtraInfo().getImgUrls().size() < 1) {
            LogUtil.e(TAG, "imgUrls is error");
            return false;
        }
        String url = mAdInfo.getExtraInfo().getImgUrls().get(0);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return getImageFileIsExist(IdsUtil.getFileAllNameByUrl(url));
    }

    /**
     * 检查广告对象是否就绪并展示
     * 使用ourBlockId回调
     *
     * @param activity
     * @param ourBlockId
     */
    public void show(final Activity activity, final String ourBlockId) {
        LogUtil.i(TAG, "----------AdxAdInterstitialSDK show----------");
        if (activity == null) {
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.ACTIVITY_ERROR, "AdxAdInterstitialSDK show activity error!!!");
            }
            return;

        } else if (!ContextUtil.isNetworkConnected(mContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.NETWORK_ERROR, "AdxAdInterstitialSDK show network error!!!");
            }
            return;
        }
        if (getCacheReady()) {

            // 在主线程时直接启动，否则切换到 UI 线程启动
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (null == mAdInfo) {
                    if (null != mInterstitialAdEventListener) {
                        mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.ADINFO_ERROR, "AdxAdInterstitialSDK show mAdInfo error!!!");
                    }
                    return;
                }
                // Only the block id travels in the intent. The ad itself stays in mAdInfo on this
                // singleton.
                activity.startActivity(new Intent(activity, AdxInterstitialActivity.class)
                        .putExtra("extra_block_id", ourBlockId));

            } else {
                // The start is posted, so show returns before the activity launches.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity, AdxInterstitialActivity.class)
                                .putExtra("extra_block_id", ourBlockId));
                    }
                });
            }

        } else {
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "AdxAdInterstitialSDK show getCacheReady false");
            }
        }
    }

    /**
     * 开始加载广告 需要在 init() 之后调用，
     */
    public void loadAd() {
        LogUtil.i(TAG, "loadAd");
        syncConfig();
    }


    private void syncConfig() {

        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String blockId) {
                // Only the first ad info is used; an empty list is reported as a failure.
                AdData adData = getConfigProcessor().getAdData();
                if (adData != null && !adData.getAdInfos().isEmpty() && adData.getAdInfos().get(0) != null) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(1)
                            .setAdType(2)
                            .setBlockId(adData.getBlockId())
                            .setEventType("02")
                            .setBidId(adData.getBidId());

                    // Posted once per finished config, with its bid id, before any download
                    // begins.
                    ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(2, builder));
                    downloadAd(adData);
                } else {
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdFailed(blockId, ValretixAdsError.ADINFO_ERROR, "Dsp Interstitial adData error!");
                    }
                }
            }
        };
        // The 1 and 2 here match setSspType and setAdType in the report above.
        AdConfigAnalysis.getInstance().syncConfig(1, 2, mAppkey, null, null, adConfigRequestListener);
    }

    /**
     * 下载adData对应的图片
     * 内部使用
     */
    private void downloadAd(final AdData adData) {
        // mAdInfo is replaced before the null check. A null first entry therefore clears the
        // previous ad, and getCacheReady turns false.
        mAdInfo = adData.getAdInfos().get(0);
        if (mAdInfo == null) {
            if (null != mInterstitialAdEventListener) {
                mInterstitialAdEventListener.onAdFailed(adData.getBlockId(), ValretixAdsError.ADINFO_ERROR, "AdInfo is null");
            }
            return;
        }

        // 跳转类型为 0/7、没有深链、且包名为空或已安装时不下载
        if ((mAdInfo.getBasicInfo().getJumpType() != 0 && 7 != mAdInfo.getBasicInfo().getJumpType())
                || !TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink())
                || (!TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName()) &&
                !ContextUtil.isApplicationInstalled(ClientProperties.getApplicationContext(),
                        mAdInfo.getBasicInfo().getPackageName()))) {
            // Example: jump type 0, no deep link, and an installed package means no download. In
            // that case the listener gets neither onCacheReady nor onAdFailed.
            final AdData.AdInfo adInfo = mAdInfo;
            CacheManager.getInstance().startDownload(mContext, adInfo, new DownloadListener() {

                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double downloadProgress, long startPosition) {
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    // The ad info captured when this download started is reported, even if a
                    // newer load replaced mAdInfo.
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdFailed(adInfo.getpBlockId(), ValretixAdsError.IMAGE_DOWNLOAD_FAILED, "onDownloadFailed:" + errorMsg);
                    }
                }

                @Override
                public void onDownloadCompleted() {
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onCacheReady(adInfo.getpBlockId());
                    }
                }

            });
        } else {
            LogUtil.d(TAG, mAdInfo.getBasicInfo().getPackageName() + " is installeds");
        }
    }

    /**
     * 获取广告相关信息aInfo
     */
    public AdData.AdInfo getAdInfoCache() {
        if (mAdInfo != null) {
            return mAdInfo;
        }
        return null;
    }


    /**
     * 通过接收sdk的消息事件
     *
     * @param action
     */
    public void onMessageReceived(String action) {
        if (action != null) {
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (NetworkUtil.isConnected(mContext)) {
                    if (getConfigProcessor() != null &&
                            CacheManager.getInstance().getInterstitialAdInfoCache() != null) {
                        LogUtil.i(TAG, "Have network, have config, downloadAd");
                        AdData adData = getConfigProcessor().getAdData();
                        if (adData != null && !adData.getAdInfos().isEmpty()) {
                            downloadAd(adData);
                        }
                    } else {
                        LogUtil.i(TAG, "Have network, syncConfig");
                        syncConfig();
                    }
                }
            }
        } else {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * 插屏图片缓存根目录：ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH
     *
     * @param name
     * @return
     */
    public static boolean getImageFileIsExist(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + name);
        return file.exists();
    }

    /**
     * Cached after the first non-null result; a null result is fetched again on the next call.
     */
    public InterstitialConfigManager getConfigProcessor() {
        if (mInterstitialConfigManager == null) {
            mInterstitialConfigManager = ((InterstitialConfigManager) AdConfigAnalysis.
                    getInstance().
                    getConfigProcessor(2, null));
        }
        return mInterstitialConfigManager;
    }

    /**
     * Order: internal "05" report, then each DSP show URL, then the listener. A null or empty URL
     * list skips the DSP reports.
     */
    protected void onAdPresent(AdData.AdInfo adInfo, String ourBlockId) {
        AdxReportHelper.report(adInfo, ourBlockId, "05");

        if (adInfo.getEventTraking().getReportDataShowUrls() != null && !adInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
            for (String reportDataShowUrl : adInfo.getEventTraking().getReportDataShowUrls()) {
                ReportHelper.getInstance().reportToDsp(reportDataShowUrl);
            }
        }

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(ourBlockId, "Valretix");
        }
    }

    /**
     * Same order as onAdPresent, with "06" and the click URLs.
     */
    protected void onAdClicked(AdData.AdInfo adInfo, String ourBlockId) {
        AdxReportHelper.report(adInfo, ourBlockId, "06");

        if (adInfo.getEventTraking().getReportDataClickUrls() != null && !adInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
            for (String reportDataClickUrl : adInfo.getEventTraking().getReportDataClickUrls()) {
                ReportHelper.getInstance().reportToDsp(reportDataClickUrl);
            }
        }

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(ourBlockId);
        }
    }

    /**
     * Sends only the internal "07" report; no DSP URLs are hit on close.
     */
    protected void onAdDismissed(AdData.AdInfo adInfo, String ourBlockId) {
        AdxReportHelper.report(adInfo, ourBlockId, "07");

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(ourBlockId);
        }
    }

    protected void onAdFailure(String ourBlockId, ValretixAdsError errorCode, String errorMsg) {

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(ourBlockId, errorCode, errorMsg);
        }
    }
}
