/*
 * Wraps a set of third-party video ad platforms behind one rewarded-video API: the constructor
 * registers the instance, picks the caller's listener, reports an event and starts a config sync
 * whose completion preloads ads. isReady gates a block id through network, rate, show-limit and
 * cache checks, records the result in a per-block flag map and triggers further preloading. show
 * then picks a platform, trying the priority config first and otherwise a platform chosen by the
 * config manager. downloadVideoAd and downloadAdResource preload not-ready platforms, and
 * platformPreload forwards platform callbacks to the caller's listener, bumping show counters and
 * resyncing config after each start. The constructor must succeed before any instance method does
 * anything, and isReady is expected before show.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.LenovoVideoListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频广告
 */
public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";

    /**
     * The constructor fills only one of these two listener fields, so every callback path
     * null-checks and notifies both.
     */
    private IValretixAdsListener mValretixAdsListener;

    private IValretixAdsLenovoListener mValretixAdsLenovoListener;

    private Context mContext;

    /**
     * Platform list string from VideoFactory, passed unchanged to every config sync request.
     */
    private String adList = "";

    /**
     * Count of consecutive isReady calls that found no cached ad; isReady resets it to 0 on a
     * cache hit, and downloadVideoAd uses it to leave the priority queue.
     */
    private int retry = 0;

    /**
     * Last isReady result per block id; show relies on it to skip a second cache check, and show
     * clears the entry to false after it runs.
     */
    private HashMap<String,Boolean> hashMap = new HashMap<>();

    /**
     * Set only at the end of a successful constructor; while false, isReady, show and
     * onMessageReceived return at once.
     */
    private boolean isInit = false;

    private Set<String> mBlockSet = new HashSet<>(4);

    /**
     * Cached config manager, fetched lazily by getConfigProcessor and null until that fetch
     * succeeds.
     */
    private VideoConfigManager mVideoConfigManager;

    /**
     * Activity kept for preloading and for the dev-mode acceptance tools; mContext holds the
     * application context instead.
     */
    private Activity mActivity;

    /**
     * Queue type passed through downloadAdResource to platformPreload, where it picks which
     * show-limit key a started video increments.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;

    /**
     * Any early return here leaves isInit false, so the instance stays inert rather than throwing;
     * only a null activity throws.
     */
    public ValretixVideoAd(Activity mContext,IValretixAdsListener listener) {
        LogUtil.i("ValretixAds_PRODUCT_INFO","version:3.11.0 product:ValretixVideoAd");

        LogUtil.i(TAG,"----------ValretixVideoAd init----------");
        if (!ValretixAds.isInit()){
            LogUtil.e(TAG,"ValretixAds is not initialized");
            return;
        }

        // The "video" entry in the shared sdkMap makes the module single-instance: a second
        // construction logs a warning and leaves the new object uninitialized.
        if(ClientProperties.sdkMap.containsKey("video")){
            LogUtil.w(TAG,"Video AD module already be initialized.");
            return;
        }

        if(ValretixAdsConfig.DEV_MODE){
            Date curDate=new Date(System.currentTimeMillis());
            String date=ClientProperties.sSimpleDateFormat.format(curDate);
            AcceptanceTools.getInstance().setInterfaceInfo(date + " ValretixVideoAd 初始化\n\n");
        }

        // Checked after the dev-mode log but before registration, so a null activity never puts
        // this instance into sdkMap.
        if(mContext == null) {
            LogUtil.e(TAG, "RewardVideo INITIALIZE_FAILED：activity can not be null");
            throw new IllegalArgumentException("Activity is expired!");
        }
        this.mActivity = mContext;
        ClientProperties.sdkMap.put("video",this);

        // The application context is used for network checks and preferences, so those do not
        // depend on the activity passed in.
        this.mContext = ClientProperties.getApplicationContext();

        // A listener implementing the extended interface is stored only in the extended field and
        // therefore receives the extra callbacks such as onLenovoStart.
        if(listener instanceof IValretixAdsLenovoListener){
            mValretixAdsLenovoListener = (IValretixAdsLenovoListener) listener;
        }else{
            mValretixAdsListener = listener;
        }
        adList = VideoFactory.getInstance().getPlatformList();
        LogUtil.i(TAG,"Video Ad Platform List : "+adList);
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportVideo(builder);
        // isInit is set before syncConfig, so the sync callback's downloadVideoAd runs on a fully
        // set-up instance.
        isInit = true;
        syncConfig();
    }


    /**
     * Each failed gate returns false without touching retry or the flag map; only an instance that
     * passes every gate reaches the cache check.
     */
    public boolean isReady(String blockId) {
        LogUtil.i(TAG, "---------------ValretixVideoAd isReady---------------");
        long start = System.currentTimeMillis();
        if (!ValretixAds.isInit()){
            LogUtil.e(TAG,"ValretixAds is not initialized");
            return false;
        }
        if (!isInit){
            LogUtil.e(TAG,"ValretixVideoAd is not initialized");
            return false;
        }
        if(ValretixAdsConfig.DEV_MODE){
            Date curDate=new Date(System.currentTimeMillis());
            String date=ClientProperties.sSimpleDateFormat.format(curDate);
            AcceptanceTools.getInstance().setInterfaceInfo(date + " ValretixVideoAd isReady: "+ blockId +"\n\n");
        }
        if(TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "isReady ourBlockId error");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1701");
            ReportHelper.getInstance().reportVideo(builder);
            return false;
        }
        if(mContext == null) {
            LogUtil.e(TAG, "getCacheReady context error");
            return false;
        }
        if(!NetworkUtil.isConnected(mContext)){
            LogUtil.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1703");
            ReportHelper.getInstance().reportVideo(builder);
            return false;
        }

        VideoConfigManager configProcessor = getConfigProcessor();
        if(configProcessor == null){
            return false;
        }

        // Both gates come from the config manager; the show-limit gate is the same check show
        // repeats through checkBlockLimit.
        if(!configProcessor.judgeBlockIsAllowNew(blockId)){
            LogUtil.w(TAG, "judge block rate not pass");
            return false;
        }

        if(!configProcessor.impressionLimitNew(blockId)){
            LogUtil.w(TAG, "judge block show limit not pass");
            return false;
        }
        // Whatever the cache result, downloadVideoAd runs next to preload platforms not yet ready,
        // and the result is stored in hashMap for show. Example: four misses in a row leave retry
        // at 4.
        boolean isCacheReady = configProcessor.getCacheReady(blockId);
        if(!isCacheReady){
            LogUtil.w(TAG, blockId + " not cache ready");
            retry++;
        }else{
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1700");
            ReportHelper.getInstance().reportVideo(builder);
            retry = 0;
        }

        /**
         * 判断是否需要下载拉取广告
         */
        downloadVideoAd();

        // 更新激励视频广告预加载状态
        hashMap.put(blockId,isCacheReady);
        LogUtil.d(TAG,"isReady() " +blockId+ " expend "+(System.currentTimeMillis()-start)+"ms" + "   " + isCacheReady);
        return isCacheReady;
    }

    /**
     * Any readiness re-check happens before the activity and block id are validated, so an unready
     * block returns silently with no listener callback.
     */
    public void show(Activity activity, String blockId) {
        LogUtil.i(TAG,"---------------ValretixVideoAd show---------------");
        if (!ValretixAds.isInit()){
            LogUtil.e(TAG,"ValretixAds is not initialized");
            return;
        }
        if (!isInit){
            LogUtil.e(TAG,"ValretixVideoAd is not initialized");
            return;
        }
        if(ValretixAdsConfig.DEV_MODE){
            Date curDate=new Date(System.currentTimeMillis());
            String date=ClientProperties.sSimpleDateFormat.format(curDate);
            AcceptanceTools.getInstance().setInterfaceInfo(date + " ValretixVideoAd show: "+ blockId +"\n\n");
        }


        // A block counts as ready only if its flag is present and true; otherwise the cache is
        // queried directly, and a miss ends show with no callback.
        if (!hashMap.containsKey(blockId) || !hashMap.get(blockId)){
            LogUtil.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            if(!getConfigProcessor().getCacheReady(blockId)){
                LogUtil.w(TAG, "The getCacheReady method return false, our block id is " + blockId);
                return;
            }
        }

        // Each failed check reports ERROR dismissal and then a failure to whichever listener is
        // set before returning.
        if (activity == null || TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG,"show param error");
            if(mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId,ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"show param error");
            }
            if(mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(blockId,ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"show param error");
            }
            return;
        }
        if (!NetworkUtil.isConnected(mContext)){
            LogUtil.w(TAG,"network connection failed");
            if(mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId,ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"network error");
            }
            if(mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(blockId,ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"network error");
            }
            return;
        }
        // On the show-limit path the plain listener is told SKIPPED while the extended listener is
        // told ERROR, with different messages.
        if(!checkBlockLimit(blockId)){
            LogUtil.w(TAG,"over than show limit");
            if(mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(blockId,ValretixAds.FinishState.SKIPPED);
                mValretixAdsListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"show limit over");
            }
            if(mValretixAdsLenovoListener != null) {
                mValretixAdsLenovoListener.onAdsDismissed(blockId,ValretixAds.FinishState.ERROR);
                mValretixAdsLenovoListener.onAdsFailure(blockId,ValretixAdsError.SHOW_ERROR,"show limit error");
            }
            return;
        }
        // A priority config chosen by the config manager wins; its platform shows the ad, the flag
        // is cleared and the method returns before the fallback selection.
        ThirdPartyBlockInfo priorBlockInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);

        if(priorBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig config = getConfigProcessor().chosePrioritBlockConfig(priorBlockInfo.getPrioritConfig());
            if(config != null) {
                LogUtil.i(TAG, "The selected third-party platform is " + config.getThirdPartyName() + ", third-party block id is " + config.getThirdPartyBlockId() + ", our block id is " + blockId);
                VideoFactory.getInstance().getPlatform(config.getThirdPartyName()).show(activity, config.getThirdPartyBlockId(), blockId);
                hashMap.put(blockId,false);
                return;
            }
        }

        LogUtil.i(TAG,"Can not find prior AD, choose lucky platform., our block id is " + blockId);
        // Fallback: the config manager picks a platform, and the block's normal configs are
        // searched for entries with that platform's name to find the third-party block id.
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatformNew(blockId);

        if (info != null) {
            ThirdPartyBlockInfo blockInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);
            if (blockInfo != null) {
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    // Every config whose platform name equals the chosen one triggers a show call;
                    // configs with an empty name on either side are only logged.
                    for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                        if (!(TextUtils.isEmpty(info.getThirdPartyName())) && !(TextUtils.isEmpty(config.getThirdPartyName())) ) {
                            if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String thirdPartyBlockId = config.getThirdBlockId();
                                LogUtil.i(TAG, "The selected third-party platform is " + info.getThirdPartyName() + ", third-party block id is " + thirdPartyBlockId + ", our block id is " + blockId);
                                VideoFactory.getInstance().getPlatform(info.getThirdPartyName()).show(activity, thirdPartyBlockId, blockId);
                            }
                        } else {
                            LogUtil.e(TAG, "info.getName is null or config.get3rdName is null");
                        }
                    }
                } else {
                    LogUtil.e(TAG, "blockInfo.getConfigs() is Empty");
                }
            } else {
                LogUtil.e(TAG, "blockInfo is null");
            }
        } else {
            LogUtil.e(TAG, "info is null");
        }
        // Clearing the ready flag makes the next show run a fresh readiness check.
        hashMap.put(blockId,false);
    }

    /**
     * 检查该 blockId 是否支持新的展示广告
     * 即检查自增
     */
    private boolean checkBlockLimit(String blockId) {
        // Reuses the config manager's show-limit check that isReady also applies.
        return getConfigProcessor().impressionLimitNew(blockId);
    }

    /**
     * 拉取广告配置
     */
    private void syncConfig(){
        // The callback captures this instance, so the sync result always drives preloading for
        // this object's listener and activity.
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String result) {
                LogUtil.i(TAG,"同步广告配置完成...");
                if (ValretixAdsConfig.DEV_MODE){
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);
                // Same two steps as the have-config branch of onMessageReceived, run once the sync
                // has finished; without a config processor downloadVideoAd returns at its check.
                if (getConfigProcessor() != null) {
                    getConfigProcessor().getThirdPartyList();
                }
                downloadVideoAd();
            }
        };
        // The app key and platform list identify this module to the config service; the listener
        // runs when the sync finishes.
        AdConfigAnalysis.getInstance().syncConfig(2,1,ClientProperties.getAppKey(),null,adList,listener);
    }


    /**
     * Caching is blocked only when a global config exists, its supported network type is 0 and the
     * current network is not Wi-Fi; a missing config manager or global config leaves it allowed.
     */
    private boolean checkGlobalEnv(){
        boolean canCache = true;//true为可以缓存，并取回广告，false为不可缓存广告,默认为true
        if (getConfigProcessor() == null) {
            return canCache;
        }
        GlobalConfig globalConfig = getConfigProcessor().getGlobalConfig();
        if(globalConfig != null){
            if(globalConfig.getSupportNetworkType() == 0){
                if(NetworkUtil.NetworkType.NETWORK_WIFI!=NetworkUtil.getNetworkType(mContext)) {
                    canCache = false;
                    LogUtil.w(TAG, "Preload does not support the cellular network");
                }
            }
        }
        return canCache;
    }

    /**
     * Gated by checkGlobalEnv and by a loaded config manager with app info; it runs exactly one
     * queue per call, priority or normal, never both.
     */
    private void downloadVideoAd() {
        LogUtil.i(TAG,"准备下载广告素材...");
        // 检查环境
        if(!checkGlobalEnv()) {
            LogUtil.i(TAG,"Return, checkGlobalEnv is false.");
            return;
        }

        VideoConfigManager videoConfigManager = getConfigProcessor();

        if(videoConfigManager == null) {
            LogUtil.i(TAG, "Return, videoConfigManager is null.");
            return;
        }

        // Maps platform name to its app info; each queued config is resolved to app info through
        // its platform name.
        Map<String,ThirdPartyAppInfo> thirdPartyAppInfo = videoConfigManager.getThirdPartyAppInfo();

        if(thirdPartyAppInfo.isEmpty()) {
            LogUtil.i(TAG,"Return, thirdPartyAppInfoMap is empty.");
            return;
        }

        // 是否有优先广告
        List<ThirdPartyBlockInfo.PrioritBlockConfig> notReadyPrioritList = videoConfigManager.getNotReadyPriorit();

        // 如果存在优先广告，并且重试次数不超过3次，则执行优先广告
        if(!notReadyPrioritList.isEmpty() && retry <= 3) {
            // Taken while retry is at most 3: with retry counting 1, 2, 3 the priority queue still
            // runs, and on the fourth consecutive miss (retry 4) the normal queue takes over until
            // a cache hit resets retry.
            LogUtil.i(TAG,"执行优先广告队列");
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : notReadyPrioritList) {
                if (config != null) {
                    String thirdPartyName = config.getThirdPartyName();
                    String thirdPartyBlockId = config.getThirdPartyBlockId();
                    LogUtil.i(TAG, "prior ad list, third-party block id =======> " + thirdPartyBlockId);
                    downloadAdResource(thirdPartyAppInfo.get(thirdPartyName), thirdPartyBlockId , videoConfigManager,PRIORIT);
                }
            }
        }else{
            // 否则执行一般广告队列
            LogUtil.i(TAG,"执行一般广告队列");
            // 是否有普通广告
            List<ThirdPartyBlockInfo.BlockConfig> notReadyPlantFormList = videoConfigManager.getNotReadyPlatformNew();
            // 一般广告队列不为空，则执行
            if(!notReadyPlantFormList.isEmpty()) {

                // Each entry is preloaded with NORMAL, so its start increments the plain per-block
                // show key.
                for (ThirdPartyBlockInfo.BlockConfig config : notReadyPlantFormList) {
                    if (config != null) {
                        String thirdPartyName = config.getThirdPartyName();
                        String thirdPartyBlockId = config.getThirdBlockId();
                        LogUtil.i(TAG, "generic ad list, third-party block id =======> " + thirdPartyBlockId);
                        downloadAdResource(thirdPartyAppInfo.get(thirdPartyName), thirdPartyBlockId , videoConfigManager,NORMAL);
                    }
                }
            }else {
                // 一般广告队列为空，不执行
                LogUtil.i(TAG,"一般广告队列为空");
            }
        }

    }
    /**
     * Resolves or creates the platform object, skips it if it is already loading or ready, builds
     * the platform-specific extra string and hands off to platformPreload.
     */
    private void downloadAdResource(ThirdPartyAppInfo info , String blockId , VideoConfigManager videoConfigManager,int type) {

        LogUtil.i(TAG,"准备下载广告素材, ThirdParty Ad Name: "+ info.getThirdPartyName());

        if(videoConfigManager.getThirdPartyBlockInfos().isEmpty()) {
            LogUtil.i(TAG, "Return, thirdPartyBlockInfoMap is empty.");
            return;
        }

        String thirdPartyName = info.getThirdPartyName();
        if(TextUtils.isEmpty(thirdPartyName)) {
            LogUtil.i(TAG,"Return, thirdPartyName is empty.");
            return;
        }

        // VideoFactory is asked for an existing platform first, so creation happens once per name
        // and later calls reuse the same object.
        BaseVideoPlatform rewardVideo = VideoFactory.getInstance().getPlatform(thirdPartyName);
        if(rewardVideo == null) {
            rewardVideo = VideoFactory.getInstance().createAdPlatform(thirdPartyName);
        }

        if(rewardVideo == null) {
            LogUtil.e(TAG,"Return, [Can not find third-party video AD platform.]");
            return;
        }

        // Skipping the loading and ready states keeps repeated isReady calls from starting
        // duplicate preloads on the same platform.
        int statusCode = rewardVideo.getStatusCode();

        // 避免重复预缓存的逻辑
        if(statusCode == ValretixAdsConfig.STATUS_CODE_LOADING) {
            LogUtil.i(TAG,"Return, [status code == STATUS_CODE_LOADING.]");
            return;
        }
        if(statusCode == ValretixAdsConfig.STATUS_CODE_READY) {
            LogUtil.i(TAG,"Return, [status code == STATUS_CODE_READY.]");
            return;
        }

        // Names ending in "_YS" get a JSON string carrying the app secret plus template time and
        // URL when a global config exists; others get the bare app secret. If a JSONException
        // occurs, extra stays "" because toString is never reached.
        String extra = "";
        if (thirdPartyName.endsWith("_YS")) {
            try {
                JSONObject object = new JSONObject();
                object.put("appSecret", info.getThirdPartyAppsecret());
                GlobalConfig globalConfig = videoConfigManager.getGlobalConfig();
                if (globalConfig != null) {
                    object.put("time", globalConfig.getTemplateShowTime());
                    object.put("htmlUrl", globalConfig.getTemplateUrl());
                }
                extra = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            extra = info.getThirdPartyAppsecret();
        }

        platformPreload(thirdPartyName, info.getThirdPartyAppkey() ,blockId , extra,type);
    }

    /**
     * Does nothing when no activity is held; otherwise it fetches the platform again by name,
     * which downloadAdResource has already ensured exists.
     */
    private void platformPreload(String name , String appKey , String blockId , String extra,int type)
    {
        if(mActivity != null) {
            BaseVideoPlatform platform = VideoFactory.getInstance().getPlatform(name);
            // One listener is made per preload and carries type so the start callback can pick the
            // show-limit key.
            platform.preload(mActivity, appKey, blockId, extra, new LenovoVideoListener() {
                @Override
                public void onVideoReady(String unitId) {
                    if(mValretixAdsListener != null) mValretixAdsListener.onAdsReady(unitId);
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onAdsReady(unitId);
                }

                @Override
                public void onLenovoStart(String unitId) {
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onLenovoStart(unitId);
                }

                @Override
                public void onVideoFailed(String unitId,ValretixAdsError errorCode,String errorMsg) {
                    // The platform's own error code and message are dropped; callers always see
                    // INTERNAL_ERROR with "video error".
                    if(mValretixAdsListener != null) mValretixAdsListener.onAdsFailure(unitId, ValretixAdsError.INTERNAL_ERROR,"video error");
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onAdsFailure(unitId, ValretixAdsError.INTERNAL_ERROR,"video error");
                }

                @Override
                public void onVideoStarted(String appKey, String blockId) {
                    // appKey and blockId here are this callback's parameters, shadowing
                    // platformPreload's arguments of the same names; the first one is what is
                    // forwarded as the unit id and counted.
                    LogUtil.d(TAG,"onVideoStarted:" + appKey + "   " + blockId);
                    if(mValretixAdsListener != null) mValretixAdsListener.onAdsPresent(appKey);
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onAdsPresent(appKey);
                    // 展示之后配置更新
                    // 1,BlockId 的展示次数自增
                    ShowLimitHelper.updateShowLimit(appKey);
                    // 2,BlockId 所属的激励视频第三方的展示次数自增
                    if (type == PRIORIT) {
                        // Example: a PRIORIT preload whose start reports block id "b1" increments
                        // "videob1priorit", while a NORMAL one increments "videob1"; the config is
                        // then resynced so limits and readiness are refreshed.
                        ShowLimitHelper.updateShowLimit("video" + blockId + "priorit");
                    } else {
                        ShowLimitHelper.updateShowLimit("video" + blockId);
                    }
                    // 3, 重新同步广告配置
                    syncConfig();
                }

                @Override
                public void onVideoFinished(String unitId, boolean completed) {
                    // completed true maps to COMPLETED and false to SKIPPED for both listeners.
                    LogUtil.d(TAG,"onVideoFinished:" + unitId + "   " + completed);
                    if(mValretixAdsListener != null) {
                        if (completed){
                            mValretixAdsListener.onAdsDismissed(unitId,ValretixAds.FinishState.COMPLETED);
                        } else{
                            mValretixAdsListener.onAdsDismissed(unitId,ValretixAds.FinishState.SKIPPED);
                        }
                    }
                    if(mValretixAdsLenovoListener != null) {
                        if (completed){
                            mValretixAdsLenovoListener.onAdsDismissed(unitId,ValretixAds.FinishState.COMPLETED);
                        } else{
                            mValretixAdsLenovoListener.onAdsDismissed(unitId,ValretixAds.FinishState.SKIPPED);
                        }
                    }
                }

                @Override
                public void onVideoClick(String unitId) {
                    if(mValretixAdsListener != null) mValretixAdsListener.onAdsClick(unitId);
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onAdsClick(unitId);
                }

                @Override
                public void onPlayFailed(String unitId) {
                    // Play failure only reports an ERROR dismissal; no onAdsFailure is sent on
                    // this path.
                    LogUtil.w(TAG,"onPlayFailed:" + unitId);
                    if(mValretixAdsListener != null) mValretixAdsListener.onAdsDismissed(unitId,ValretixAds.FinishState.ERROR);
                    if(mValretixAdsLenovoListener != null) mValretixAdsLenovoListener.onAdsDismissed(unitId,ValretixAds.FinishState.ERROR);
                }
            });
        }
    }


    /**
     * These static lifecycle hooks act on the shared VideoFactory, not on any instance; onStart
     * and onStop do nothing.
     */
    public static void onStart() {

    }


    public static void onResume() {
        VideoFactory.getInstance().onResume();
    }

    public static void onPause() {
        VideoFactory.getInstance().onPause();
    }

    public static void onStop() {

    }

    public static void onDestroy() {
        VideoFactory.getInstance().onDestroy();
    }

    /**
     * Only a connectivity broadcast received while connected does anything; other actions are
     * ignored, and only a null action is logged.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()){
            LogUtil.e(TAG,"ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit){
            LogUtil.e(TAG,"ValretixVideoAd onMessageReceived is not initialized");
            return;
        }
        if(action != null) {
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(NetworkUtil.isConnected(mContext)) {
                    // With a stored global config string, a config manager and block info, the
                    // platform list is refreshed and preloading starts at once; otherwise a sync
                    // runs and preloading follows in its callback.
                    if(!TextUtils.isEmpty(getGlobalConfig()) && getConfigProcessor() != null && getConfigProcessor().getAppBlockInfo() != null ){ // 有网有配置执行广告下载
                        LogUtil.i(TAG,"Have network, have config, downloadVideoAd");
                        getConfigProcessor().getThirdPartyList();
                        downloadVideoAd();
                    }else{ // 有网无配置执行同步配置，并且广告下载，在拉取成功后
                        LogUtil.i(TAG,"Have network, syncConfig");
                        syncConfig();
                    }
                }
            }
        }else{
            LogUtil.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * A failed fetch or cast is caught and leaves the field null, so the next call retries the
     * fetch; callers must handle null.
     */
    private VideoConfigManager getConfigProcessor(){
        if(mVideoConfigManager == null) {
            try {
                mVideoConfigManager = ((VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1,null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVideoConfigManager;
    }

    /**
     * Returns the stored global config string, "" when none is saved and null without a context;
     * the caller's TextUtils.isEmpty treats both as no config.
     */
    private String getGlobalConfig() {
        if(mContext != null){
            SharedPreferences spf = mContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
            String globalConfig = spf.getString("video_global_config", "");
            return globalConfig;
        }
        return null;
    }
}
