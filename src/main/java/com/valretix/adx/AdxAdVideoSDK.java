/*
 * Runs one video ad through a singleton, from loading to playback. init stores the app key, a weak
 * reference to the activity, the application context and the listener, and registers the instance
 * in ClientProperties.sdkMap. loadAd and onMessageReceived ask AdConfigAnalysis for ad config, and
 * the first AdInfo returned is handed to CacheManager to download. Download results, show errors
 * and playback events reach the caller only through the protected forwarders to AdxAdListener.
 * getCacheReady and show read the shared mAdInfo to decide from local files whether
 * AdxVideoActivity may be started.
 */
package com.valretix.adx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.CacheManager;
import com.valretix.adx.listener.AdxAdListener;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdxAdVideoSDK {
    private static final String TAG = "ValretixAds_AdxAdVideoAdSDK";

    private String                 mAppkey;
    /**
     * Held weakly so the SDK does not keep the activity alive, so mActivity.get() can return null
     * after the activity is collected.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Stays null until init gets a non-null activity, and getCacheReady returns false while it is
     * null.
     */
    private Context                 mAppContext;

    private AdxAdListener mAdxAdListener;

    /**
     * First AdInfo of the latest config, set at the start of downloadAd before any checks, so it
     * can describe an ad whose download was refused or failed.
     */
    private AdData.AdInfo        mAdInfo;

    private VideoConfigManager mVideoConfigManager;

    /**
     * Becomes true after the first init call with a non-null activity, even when the app key is
     * empty.
     */
    private boolean         isInit;

    private static AdxAdVideoSDK sInstance;

    private AdxAdVideoSDK(){

    }

    /**
     * Creates the single instance lazily on first call, and every later call returns that same
     * object.
     */
    public static synchronized AdxAdVideoSDK getInstance(){
        if(sInstance == null){
            synchronized (AdxAdVideoSDK.class) {
                if (sInstance == null) {
                    sInstance = new AdxAdVideoSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * valretix ad sdk init
     * @param activity  current activity
     * @param appkey  appkey
     * @param listener AdxAdListener
     */
    @SuppressLint("LongLogTag")
    public void init(Activity activity, String appkey, AdxAdListener listener) {
        LogUtil.i(TAG, "----------AdxAdVideoSDK init----------");
        // A null listener keeps whatever listener an earlier init stored.
        if(listener != null){
            mAdxAdListener = listener;
        }

        // With a null activity the failure goes to the activity kept from an earlier init, if any,
        // and nothing is stored or registered.
        if(activity == null){
            LogUtil.e(TAG,"activity error!!!");
            onAdFailed(mActivity != null ? mActivity.get() : null, "", ValretixAdsError.ACTIVITY_ERROR);
            return;
        }else{
            mActivity = new WeakReference<Activity>(activity);
            mAppContext = activity.getApplicationContext();
        }

        // An empty app key reports BLOCKID_ERROR but does not return, so the earlier key is kept
        // and registration below still happens.
        if(TextUtils.isEmpty(appkey)){
            LogUtil.e(TAG,"appkey error!!!");
            onAdFailed(mActivity.get(), "", ValretixAdsError.BLOCKID_ERROR);
        }else{
            mAppkey = appkey;
        }

        // Repeated init calls put the same singleton under the same "dspvideo" key.
        ClientProperties.sdkMap.put("dspvideo",this);

        if(!isInit){
            isInit = true;
        }
    }

    /**
     * 展示视频广告，缓存未准备好或无网络时回调播放失败。
     * @param activity  activity
     * @param blockId  blockId
     */
    @SuppressLint("LongLogTag")
    public void show(final Activity activity, final String blockId) {
        long start = System.currentTimeMillis();
        LogUtil.i(TAG, "----------AdxAdVideoSDK show----------");
        // No network reports onPlayFailed rather than onAdFailed, and nothing is started.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            onPlayFailed(activity, blockId);
            return;
        }
        // getCacheReady checks the network again and checks the downloaded files, and a false
        // result also ends in onPlayFailed.
        if (getCacheReady(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, so if CacheManager's video info cache is
                    // empty by then the caller gets SHOW_ERROR instead of a started player.
                    if (CacheManager.getInstance().getVideoAdInfoCache() == null) {
                        AdxAdVideoSDK.this.onAdFailed(activity, blockId, ValretixAdsError.SHOW_ERROR);
                    } else {
                        // Built from the application context but started from the given activity,
                        // and it carries the block id under "extra_block_id".
                        Intent intent = new Intent(mAppContext, AdxVideoActivity.class);
                        intent.putExtra("extra_block_id", blockId);
                        // The player is started from the activity passed here.
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            onPlayFailed(activity,blockId);
        }
        // Measures only the synchronous part, because the posted runnable may run later.
        LogUtil.d(TAG,"show time 1-->"+(System.currentTimeMillis()-start));
    }

    /**
     * 上层开发者请使用前先确保缓存准备完毕，可以播放
     * @param activity  activity
     * @return true : cache ready , false : cache not
     */
    @SuppressLint("LongLogTag")
    public boolean getCacheReady(Activity activity) {
        LogUtil.i(TAG, "----------AdxAdVideoSDK getCacheReady----------");
        if(mAppContext == null){
            return false;
        }
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            return false;
        }
        if (mAdInfo == null) {
            LogUtil.d(TAG, "adconfig is null");
            return false;
        } else {
            File videoFile = null;
            File htmlFile = null;
            // Both the video URL and the HTML URL must be non-empty, otherwise the cache counts as
            // not ready.
            if(!TextUtils.isEmpty(mAdInfo.getExtraInfo().getVideoUrl()) && !TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl())){
                try{
                    // The local name is the last path segment, so a URL ending in "/v/clip.mp4"
                    // maps to AD_VIDEO_ROOT_PATH + "clip.mp4".
                    String videoName = mAdInfo.getExtraInfo().getVideoUrl().substring(mAdInfo.getExtraInfo().getVideoUrl().lastIndexOf("/")+1);
                    videoFile = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH+videoName);
                    if(!TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl())){
                        // An HTML URL that does not end in ".zip" needs no local HTML file, so
                        // only the video file decides.
                        if(!mAdInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")){
                            return videoFile.exists();
                        }

                        // For a ".zip" HTML URL the archive must also exist under
                        // AD_HTML_ROOT_PATH, for example "page.zip", before this returns true.
                        String htmlName = mAdInfo.getExtraInfo().getHtmlUrl().substring(mAdInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/")+1);
                        htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH+htmlName);
                        if (videoFile.exists() && htmlFile.exists()) {
                            return true;
                        }
                        return false;
                    }
                }catch(Exception e){
                    // Any exception while building the paths counts as not ready.
                    e.printStackTrace();
                    return false;
                }
            }else{
                LogUtil.e(TAG, "videoUrl or htmlUrl is null");
                return false;
            }

        }
        return false;
    }

    /**
     * Returns at once, and the outcome comes later through onAdLoaded or onAdFailed.
     */
    public void loadAd(){
        syncConfig();
    }

    /**
     * 请求广告配置
     */
    private void syncConfig() {
        // Runs when AdConfigAnalysis finishes and reads the result from the cached config
        // processor, not from a parameter.
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String id) {
                AdData adData = getConfigProcessor().getAdData();
                // A null config, an empty list or a null first entry is reported straight to the
                // listener as CONFIG_DATA_ERROR with the request id.
                if (adData == null || adData.getAdInfos().isEmpty() || adData.getAdInfos().get(0) == null) {
                    if (mAdxAdListener != null) {
                        mAdxAdListener.onAdFailed(mActivity.get(), id, ValretixAdsError.CONFIG_DATA_ERROR);
                    }
                } else {
                    // Posts a report with event type "02" and the config's bid id before the
                    // download starts.
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(1)
                            .setAdType(1)
                            .setBlockId(id)
                            .setEventType("02")
                            .setBidId(adData.getBidId());
                    ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(1, builder));
                    downloadAd(adData);
                }
            }
        };
        // Sends the app key stored by init, which is null if no init has ever accepted one.
        AdConfigAnalysis.getInstance().syncConfig(
                1, 1, mAppkey, null, null, listener);
    }

    /**
     * 获取配置处理器
     */
    public VideoConfigManager getConfigProcessor() {
        // Fetched once and then reused; if AdConfigAnalysis returns null, the lookup is tried
        // again on the next call.
        if (mVideoConfigManager == null) {
            mVideoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1, null);
        }
        return mVideoConfigManager;
    }

    /**
     * 下载广告
     */
    private void downloadAd(AdData adData){
        // Only the first AdInfo is used, and any further entries are ignored.
        mAdInfo = adData.getAdInfos().get(0);

        if (mAdInfo == null) {
            onAdFailed(mActivity.get(), "", ValretixAdsError.ADINFO_ERROR);
            return;
        }

        // Fails with AD_INSTALLED when the jump type is 0 or 7, the deep link is empty, and the
        // package name is empty or installed; jump type 7 with package "p" installed fails, while
        // "p" not installed lets the download proceed.
        int jumpType = mAdInfo.getBasicInfo().getJumpType();
        if ((jumpType == 0 || 7 == jumpType)
                && (TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink())
                && !(!TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName())
                && !ContextUtil.isApplicationInstalled(ClientProperties.getApplicationContext(),
                    mAdInfo.getBasicInfo().getPackageName())))) {
            LogUtil.d(TAG,mAdInfo.getBasicInfo().getPackageName() + " is installeds");
            onAdFailed(mActivity.get(), "", ValretixAdsError.AD_INSTALLED);
            return;
        }
        // Completion reports onAdLoaded with an empty block id, and start and progress events are
        // ignored.
        CacheManager.getInstance().startDownload(mAppContext, mAdInfo, new DownloadListener() {
            @Override
            public void onDownloadCompleted() {
                AdxAdVideoSDK.this.onAdLoaded(mActivity.get(), "");
            }

            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long downloadSpeed) {

            }

            @Override
            public void onDownloadFailed(String failedReason) {
                LogUtil.d(TAG,"onDownloadFailed-->"+failedReason);
                // Every download failure reason maps to IMAGE_DOWNLOAD_FAILED, and the reason text
                // is only logged.
                onAdFailed(mActivity.get(), "", ValretixAdsError.IMAGE_DOWNLOAD_FAILED);
            }
        });
    }


    /**
     * 处理网络连接变化的系统消息
     * @param action action
     */
    public void onMessageReceived(String action) {
        // A null action is only logged.
        if(action != null){
            // Acts only on a connectivity broadcast while the network is connected.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && NetworkUtil.isConnected(mAppContext)){
                // Without a config processor or a cached video ad info, a full config request is
                // made; otherwise the existing config is downloaded again.
                if(getConfigProcessor() == null || CacheManager.getInstance().getVideoAdInfoCache() == null){
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig();
                }else{
                    LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                    AdData adData = getConfigProcessor().getAdData();
                    // A null first entry still reaches downloadAd, which then reports
                    // ADINFO_ERROR.
                    if (adData != null && !adData.getAdInfos().isEmpty()) {
                        downloadAd(adData);
                    }
                }
            }
        }else{
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
    }


    /**
     * This and the forwarders below drop the event when no listener has been set through init.
     */
    protected void onAdFailed(Activity activity, String blockId, ValretixAdsError error) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdFailed(activity, blockId, error);
        }
    }

    protected void onAdShow(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdShow(activity, blockId);
        }
    }

    /**
     * Package-private, unlike the other forwarders, so only classes in this package can trigger a
     * reward.
     */
    void onAdReward(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdReward(activity, blockId);
        }
    }

    protected void onAdClick(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdClick(activity, blockId);
        }
    }

    protected void onAdClose(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdClose(activity, blockId);
        }
    }

    protected void onPlayFailed(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onPlayFailed(activity, blockId);
        }
    }

    private void onAdLoaded(Activity activity, String blockId) {
        if (mAdxAdListener != null) {
            mAdxAdListener.onAdLoaded(activity, blockId);
        }
    }

    /**
     * Has an empty body, so the singleton keeps its listener, context and mAdInfo after this call.
     */
    public void onDestory() {
    }
}
