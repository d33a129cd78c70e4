/*
 * Native ad entry point that decides, for each of our block ids, which cached third-party ad to
 * hand out, and keeps the platform caches filled. The constructor registers the instance in
 * ClientProperties.sdkMap, marks it initialized and starts a config sync for each block. Each
 * finished sync reports an event and runs downloadAd, which checks the network rule, asks the
 * block's NativeConfigManager for platforms that are not ready, and preloads them through
 * NativeFactory platforms. getNativeAdBeanPro checks the network, the block switch and the show
 * limit, then tries the priority platform's cache and then a chosen platform's cache; on a miss it
 * bumps retry and resyncs. retry is shared by the fetch path and downloadAd, and it steers
 * preloading from priority platforms to normal ones.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     本分装核心类
 * </p>
 */
public class ValretixNativeAd {
    
    /**
     * One registered instance serves every native block. Each public call first requires both
     * ValretixAds and this instance to be initialized.
     */
    private static final String TAG = "ValretixAds_ValretixNativeAd";
    // 聚合配置：PRIORIT -> 优先平台， NORMAL -> 普通平台
    private static final int PRIORIT = 1;
    /**
     * PRIORIT and NORMAL tag each preload call. onAdShow compares the tag against 1, so only
     * PRIORIT adds the "priorit" suffix to the show-limit key.
     */
    private static final int NORMAL = 2;
    private Context mContext;
    private Activity mActivity;
    private List<String> mOurBlockIds;
    /**
     * Platform list from NativeFactory.judgeThirdPartyPlatform, sent with every config sync. It
     * stays empty if the constructor returns early.
     */
    private String adsList = "";
    /**
     * Set only by initMoudule. While it is false, every public method logs an error and returns
     * without doing any work.
     */
    private boolean isInit = false;
    /**
     * Counts getNativeAdBeanPro calls in a row that found no cache; postCacheReady resets it to 0.
     * downloadAd preloads priority platforms only while it is 3 or less.
     */
    private int retry = 0;

    /**
     * Each failed check returns early and leaves isInit false, so the instance then refuses every
     * call. Building a second instance while another holds the "native" slot also returns early.
     */
    public ValretixNativeAd(Activity activity, List<String> ourBlockIds) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:3.11.0 productName:ValretixNativeAd");
        LogUtil.i(TAG, "----------ValretixNativeAd init----------");
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (ClientProperties.sdkMap.containsKey("native")) {
            LogUtil.w(TAG, "Native AD module already be initialized.");
            return;
        }
        // The network receiver walks nativeName to reach the native modules.
        if (!ClientProperties.nativeName.contains("native")) {
            ClientProperties.nativeName.add("native");
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd 初始化\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // 进行数据初始化操作以及原生广告的预拉取操作
        // 初始化模块
        if (activity == null) {
            LogUtil.e(TAG, "activity is empty!");
            return;
        }
        if (ourBlockIds == null || ourBlockIds.size() < 1) {
            LogUtil.e(TAG, "ourBlockIds is empty!");
            return;
        }
        // The slot is taken only once the activity and block id checks above pass.
        ClientProperties.sdkMap.put("native", this);
        if (isInit) {
            LogUtil.w(TAG, "Please init once!");
            return;
        }
        mActivity = activity;
        // The application context backs the network checks and SharedPreferences reads. The
        // activity is kept for the platform preload and show calls.
        mContext = ClientProperties.getApplicationContext();
        mOurBlockIds = ourBlockIds;
        adsList = NativeFactory.judgeThirdPartyPlatform();
        // Marks the instance ready and reports event "15". The public methods below check the flag
        // this sets.
        initMoudule();
        // 请求聚合配置
        syncConfig(mOurBlockIds);
    }

    /**
     * 判断原生广告模块是否初始化成功
     * 
     * @return ture ：初始化完成
     */
    public boolean getInitSuccess() {
        return this.isInit;
    }
    
    /**
     * 从缓存获取可用的收益断广告数据
     * 
     * @param ourBlockId 我方广告位ID
     * @return 可用的广告数据，没有则返回null
     */
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        LogUtil.i(TAG, "----------ValretixNativeAd getNativeAdBeanPro----------");
        // This stays null on every early exit below, so rejected requests return null.
        NativeAdBeanPro nativeAdBeanPro = null;
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return nativeAdBeanPro;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd is not initialized");
            return nativeAdBeanPro;
        }
        
        // An empty block id or a missing context gives null without any report or resync.
        if (TextUtils.isEmpty(ourBlockId) || mContext == null) {
            LogUtil.e(TAG, "ourBlockId is empty or context is null.");
            return nativeAdBeanPro;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd getNativeAdBeanPro: " + ourBlockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // Offline requests report event "1703" and return null without changing retry or
        // resyncing.
        if (!ContextUtil.isNetworkConnected(mContext)) {
            LogUtil.w(TAG, "getNativeAdBeanPro: [network connection failed.]");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1703");
            ReportHelper.getInstance().reportNative(builder);
            return nativeAdBeanPro;
        }
        // 检测配置(频次，聚合配置开关)
        if (getConfigProcessor(ourBlockId) == null) {
            LogUtil.w(TAG, "getNativeAdBeanPro: [getConfigProcessor return null.]");
            return nativeAdBeanPro;
        }
        // A block that is switched off returns null here, also without a retry increment or
        // resync.
        if (!getConfigProcessor(ourBlockId).judgeBlockIsAllow(ourBlockId)) {
            LogUtil.w(TAG, "getNativeAdBeanPro: [judgeBlockIsAllow return false.]");
            return nativeAdBeanPro;
        }

        // A block over its show limit is rejected the same way, with no resync.
        if (!getConfigProcessor(ourBlockId).impressionLimit(ourBlockId)) {
            LogUtil.w(TAG, "getNativeAdBeanPro: [judge block show limit not pass.]");
            return nativeAdBeanPro;
        }

        // 到这里为止，频次、开关判定通过
        ThirdPartyBlockInfo blockInfo = getConfigProcessor(ourBlockId).getThirdPartyBlockInfos().get(ourBlockId);
        // 取优先展示的平台配置信息
        if (blockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig block = getConfigProcessor(ourBlockId).chosePrioritBlockConfig(
                    ourBlockId, blockInfo.getPrioritConfig());
            if (block != null) {
                // 优先展示可用的缓存
                nativeAdBeanPro = NativeCacheManager.getInstance().getNativeCache(ourBlockId, block.getThirdPartyName());
                if (nativeAdBeanPro != null) {
                    LogUtil.d(TAG, "getNativeAdBeanPro: " + nativeAdBeanPro.platformName + " blockId:" + ourBlockId);
                    postCacheReady(ourBlockId);
                    return nativeAdBeanPro;
                } else {
                    LogUtil.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
                }
            } else {
                LogUtil.w(TAG, "getNativeAdBeanPro: [prior block config is null.]");
            }
        } else {
            LogUtil.w(TAG, "getNativeAdBeanPro: [choose prior block config, the return is null.]");
        }

        // 没有找到优先的缓存加载第三方广告位配置
        LogUtil.i(TAG, "getNativeAdBeanPro: [choose lucky platform.]");
        ThirdPartyAppInfo thirdAppInfo = getConfigProcessor(ourBlockId).choseLuckyPlatform(ourBlockId);
        if (thirdAppInfo != null) {
            // Fallback: choseLuckyPlatform picks one platform for the block, and only its cache is
            // checked. No other platform's cache is tried in this call.
            nativeAdBeanPro = NativeCacheManager.getInstance().getNativeCache(ourBlockId, thirdAppInfo.getThirdPartyName());
            if (nativeAdBeanPro != null) {
                LogUtil.d(TAG, "getNativeAdBeanPro: " + nativeAdBeanPro.platformName + " blockId:" + ourBlockId);
                postCacheReady(ourBlockId);
                return nativeAdBeanPro;
            } else {
                LogUtil.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
            }
        } else {
            LogUtil.w(TAG, "getNativeAdBeanPro: [choose lucky platform, the return info is null.]");
        }
        // Both lookups missed. Counting the miss makes downloadAd switch to normal platforms once
        // retry reaches 4; for example, after the fourth miss in a row the resync below preloads
        // normal platforms instead of priority ones.
        retry++;
        syncConfig(ourBlockId);
        return nativeAdBeanPro;
    }
    
    /**
     * 成功返回广告数据埋点传输
     * 
     * @param ourBlockId 我方广告位ID
     */
    private void postCacheReady(String ourBlockId) {
        // Reports event "1700" for the block and resets retry, so the next run of misses starts
        // again from priority preloading.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1700");
        ReportHelper.getInstance().reportNative(builder);
        retry = 0;
    }

    /**
     * 通知SDK原生广告曝光
     *
     * @param viewContainer 包含广告控件的父容器
     *                      请使用{@link #onAdExposure(ViewGroup, NativeAdBeanPro)}
     * @param nativeAdBeanPro
     */
    @Deprecated
    public void onAdExposure(View viewContainer, NativeAdBeanPro nativeAdBeanPro) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }
        if (nativeAdBeanPro == null) {
            LogUtil.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        LogUtil.i(TAG, "ValretixNativeAd onAdExposure:" + nativeAdBeanPro.platformName + " blockId:" + nativeAdBeanPro.ourBlockId);
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd onAdExposure: " + nativeAdBeanPro.ourBlockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // The platform is looked up by the block id and platform name stored in the bean. If none
        // exists the show is skipped, but the resync below still runs.
        BaseNativePlatform nativePlatform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (nativePlatform != null) {
            nativePlatform.show(mActivity, nativeAdBeanPro, viewContainer);
        }
        // Resyncing after a show lets downloadAd refill this block's cache for the next request.
        syncConfig(nativeAdBeanPro.ourBlockId);
    }
    /**
     * 通知SDK原生广告曝光
     *
     * @param adContainerView 父容器控件
     * @param nativeAdBeanPro
     */
    public void onAdExposure(ViewGroup adContainerView, NativeAdBeanPro nativeAdBeanPro) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }
        if (nativeAdBeanPro == null) {
            LogUtil.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        LogUtil.i(TAG, "ValretixNativeAd onAdExposure:" + nativeAdBeanPro.platformName + " blockId:" + nativeAdBeanPro.ourBlockId);
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd onAdExposure: " + nativeAdBeanPro.ourBlockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // Same flow as the View overload: show through the bean's platform, then resync so the
        // cache is refilled.
        BaseNativePlatform nativePlatform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (nativePlatform != null) {
            nativePlatform.show(mActivity, nativeAdBeanPro, adContainerView);
        }
        syncConfig(nativeAdBeanPro.ourBlockId);
    }

    /**
     * 通知SDK原生广告点击
     *
     * @param clickView
     * @param nativeAdBeanPro
     */
    public void onAdClick(View clickView, NativeAdBeanPro nativeAdBeanPro) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }
        if (nativeAdBeanPro == null) {
            LogUtil.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        LogUtil.i(TAG, "ValretixNativeAd onAdClick:" + nativeAdBeanPro.platformName + " blockId:" + nativeAdBeanPro.ourBlockId);
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd onAdClick: " + nativeAdBeanPro.ourBlockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // A click is only passed to the platform; it triggers no report or resync here.
        BaseNativePlatform nativePlatform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (nativePlatform != null) {
            nativePlatform.click(clickView, nativeAdBeanPro);
        }
    }

    /**
     * 释放View
     * @param viewContainer
     * @param nativeAdBeanPro
     */
    public void onAdClose(View viewContainer, NativeAdBeanPro nativeAdBeanPro) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }
        if (nativeAdBeanPro == null) {
            LogUtil.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        LogUtil.i(TAG, "ValretixNativeAd onAdClose:" + nativeAdBeanPro.platformName + " blockId:" + nativeAdBeanPro.ourBlockId);
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String info = ClientProperties.sSimpleDateFormat.format(date);
            info += " ValretixNativeAd onAdClose: " + nativeAdBeanPro.ourBlockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(info);
        }
        // Hands the container to the platform to unbind. No resync happens on close.
        BaseNativePlatform nativePlatform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (nativePlatform != null) {
            nativePlatform.unbindView(viewContainer, nativeAdBeanPro);
        }
    }

    /**
     * 同步聚合配置，调用{@link #syncConfig(String)}
     * 
     * @param ourBlockIds 我方广告位ID集合
     */
    private void syncConfig(List<String> ourBlockIds) {
        // Starts one sync per block id. Each sync that finishes preloads only its own block.
        for (String ourBlockId : ourBlockIds) {
            syncConfig(ourBlockId);
        }
    }

    /**
     * 同步聚合配置，完成后进行预拉取
     * 
     * @param ourBlockId 我方广告位ID
     */
    private void syncConfig(final String ourBlockId) {
        // The listener reports event "02" with the block id it is given and then preloads that
        // block, so preloading always follows a finished sync.
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String blockId) {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02").setBlockId(blockId);
                ReportHelper.getInstance().reportNative(builder);
                downloadAd(blockId);
            }
        };
        // The value 5 is the same type that getConfigProcessor passes when it looks up the block's
        // manager.
        AdConfigAnalysis.getInstance().syncConfig(
                2,
                5,
                ClientProperties.getAppKey(),
                ourBlockId,
                adsList,
                adConfigRequestListener);
    }

    /**
     * 广告进行预拉取
     * 
     * @param ourBlockId 我方广告位ID
     */
    private void downloadAd(String ourBlockId) {
        // 先判断全局开关配置
        if (!checkGlobalEnv(ourBlockId)) {
            return;
        }
        // Each missing piece ends the preload quietly: a network the config does not allow, no
        // manager, or no third-party app info.
        NativeConfigManager nativeConfigManager = getConfigProcessor(ourBlockId);
        if (nativeConfigManager == null) {
            return;
        }
        // 判断是否有第三方配置数据
        Map<String, ThirdPartyAppInfo> appInfoMap = nativeConfigManager.getThirdPartyAppInfo();
        // App info is keyed by platform name. Without it, no preload request can carry an app key
        // and secret.
        if (appInfoMap == null || appInfoMap.isEmpty()) {
            return;
        }
        // 先预拉取未就绪的优先平台
        List<PrioritPlatformBean> priorit = nativeConfigManager.getNotReadyPriorit();
        // Priority and normal preloads never happen in the same call: normal platforms are
        // preloaded once getNotReadyPriorit returns an empty list or after four misses in a row.
        if (!priorit.isEmpty() && retry <= 3) {
            // Each bean's own block id is used rather than the argument, so every not-ready entry
            // the manager returns is preloaded under its own block. Entries whose platform has no
            // app info are dropped inside downloadAdResource.
            for (PrioritPlatformBean beanPro : priorit) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> list = beanPro.getList();
                for (ThirdPartyBlockInfo.PrioritBlockConfig info : list) {
                    if (info != null) {
                        String thirdName = info.getThirdPartyName();
                        String thirdBlockId = info.getThirdPartyBlockId();
                        ThirdPartyAppInfo thirdInfo = appInfoMap.get(thirdName);
                        downloadAdResource(thirdInfo, thirdBlockId, beanPro.getOurBlockId(), PRIORIT);
                    }
                }
            }
        } else {
            // 否则预拉取未就绪的普通平台
            List<NormalPlatformBean> normalPlatforms = nativeConfigManager.getNotReadyNormal();
            // Normal entries give the third-party block id through getThirdBlockId, while priority
            // entries use getThirdPartyBlockId. Both paths end in downloadAdResource, with the
            // NORMAL or PRIORIT key.
            if (!normalPlatforms.isEmpty()) {
                for (NormalPlatformBean beanNor : normalPlatforms) {
                    List<ThirdPartyBlockInfo.BlockConfig> list = beanNor.getList();
                    for (ThirdPartyBlockInfo.BlockConfig info : list) {
                        if (info != null) {
                            String thirdName = info.getThirdPartyName();
                            String thirdBlockId = info.getThirdBlockId();
                            ThirdPartyAppInfo thirdInfo = appInfoMap.get(thirdName);
                            downloadAdResource(thirdInfo, thirdBlockId, beanNor.getOurBlockId(), NORMAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * 各个平台开始预拉取广告数据
     * 
     * @param info 第三方AppKey与AppSecret
     * @param thirdBlockId 广告位
     * @param ourBlockId 我方广告位ID
     * @param key key 用于识别一组prioritBlocks的优先判断还是普通处理
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String thirdBlockId, String ourBlockId, int key) {
        // A null info means the platform name was not in appInfoMap.
        if (info == null || getConfigProcessor(ourBlockId) == null || getConfigProcessor(ourBlockId).getThirdPartyAppInfo() == null) {
            return;
        }
        // Reuses the platform object the factory returns for this block and name, and creates one
        // only when getPlatform gives null.
        BaseNativePlatform baseNativePlatform = NativeFactory.getPlatform(ourBlockId, info.getThirdPartyName());
        if (baseNativePlatform == null) {
            baseNativePlatform = NativeFactory.createPlatform(ourBlockId, info.getThirdPartyName());
        }
        if (baseNativePlatform == null) {
            return;
        }
        // Status codes 1 and 2 both skip the preload; any other code starts one.
        int statuesCode = baseNativePlatform.getStatusCode(ourBlockId);
        if (statuesCode == 1) {
            return;
        }else if(statuesCode == 2){
            return;
        }
        //调用预拉取方法
        platformPreload(baseNativePlatform, info.getThirdPartyAppkey(), thirdBlockId, ourBlockId, info.getThirdPartyAppsecret(), key);
    }

    /**
     * 预拉取调用方法
     * 
     * @param base
     * @param thirdAppKey
     * @param thirdBlockId
     * @param ourBlockId
     * @param thirdPartySercet
     * @param priorit
     */
    private void platformPreload(BaseNativePlatform base, String thirdAppKey, String thirdBlockId, final String ourBlockId, String thirdPartySercet, final int priorit) {
        // Passes the activity from the constructor and our block id. Of the listener's callbacks,
        // only onAdShow changes any state; the rest just log.
        base.preload(mActivity, thirdAppKey, thirdBlockId, thirdPartySercet, ourBlockId, new InterstitialAdEventListener() {
            
            @Override
            public void onAdShow(String ourBlockId, String reqId) {
                LogUtil.d(TAG, "onAdShow:" + ourBlockId);
                //更新频次
                ShowLimitHelper.updateShowLimit(ourBlockId);
                if (priorit == 1) {
                    ShowLimitHelper.updateShowLimit("native" + reqId + "priorit");
                } else {
                    ShowLimitHelper.updateShowLimit("native" + reqId);
                }
            }
            
            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError error, String msg) {
                LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + error + "   " + msg);
            }
            
            @Override
            public void onCacheReady(String ourBlockId) {
                LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
            }

            @Override
            public void onAdClick(String ourBlockId) {
                LogUtil.d(TAG, "onAdClick:" + ourBlockId);
            }

            @Override
            public void onAdClose(String ourBlockId) {
                LogUtil.d(TAG, "onAdClose:" + ourBlockId);
            }
        });
    }
    
    /**
     * 获取全局配置，如果配置为仅wifi则只在wifi环境下加载
     * 
     * @param blockId
     * @return true 可以预拉取
     */
    private boolean checkGlobalEnv(String blockId) {
        GlobalConfig config = getConfig(blockId);
        // Only a support type of 0 limits preloading to wifi. Type 0 on a cellular network returns
        // false; type 0 on wifi, or any other type, returns true.
        if (config != null 
                && config.getSupportNetworkType() == 0) {
            if (!ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
                LogUtil.w(TAG, "Preload does not support the cellular network");
                return false;
            }
        }
        return true;
    }

    /**
     * 取广告位的全局配置
     * 
     * @return 全局配置
     */
    private synchronized GlobalConfig getConfig(String blockId) {
         // Builds a fresh GlobalConfig on every call and decodes the stored JSON into it. An empty
         // string skips decoding, and a JSON error is only printed, so callers get an undecoded
         // object rather than null.
         GlobalConfig mGlobalConfig = new GlobalConfig();
         String nativeConfig = getGlobalConfig(blockId);
         try {
           if (!TextUtils.isEmpty(nativeConfig)) {
               JSONObject jsonObject = new JSONObject(nativeConfig);
               mGlobalConfig.decode(jsonObject);
           }
         } catch (JSONException e) {
           e.printStackTrace();
         }
         return mGlobalConfig;
    }

    /**
     * 从sharedPreferences取json格式的全局配置
     * 
     * @param blockId 广告位
     * @return json Sting
     */
    private String getGlobalConfig(String blockId) {
        if (mContext == null) {
            return null;
        }

        SharedPreferences preferences = mContext.getSharedPreferences("ValretixAds",
                Context.MODE_PRIVATE);
        // Stored per block in the "ValretixAds" file: block id "B1" reads key
        // "native_global_configB1". Returns "" when absent and null when there is no context.
        return preferences.getString("native_global_config" + blockId, "");
    }

    /**
     * 开发者通知SDK广播事件
     *
     * @param action
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            LogUtil.e(TAG, "ValretixNativeAd onMessageReceived is not initialized");
            return;
        }
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        // Only connectivity broadcasts received while connected do any work; other actions and
        // disconnects are ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtil.isConnected(mContext)) {
                for (String ourBlockId : mOurBlockIds) {
                    // A block is preloaded directly only when both its stored global config and
                    // the manager's app block info exist. Otherwise its config is synced first,
                    // and the finished sync preloads it.
                    if (!TextUtils.isEmpty(getGlobalConfig(ourBlockId)) && getConfigProcessor(ourBlockId) != null
                            && getConfigProcessor(ourBlockId).getAppBlockInfo() != null) {
                        LogUtil.i(TAG, "Have network, have config, downloadNativeAd");
                        downloadAd(ourBlockId);
                    } else {
                        // 还没有配置，先请求配置
                        LogUtil.i(TAG, "Have network, syncConfig");
                        syncConfig(ourBlockId);
                    }
                }
            }
        }
    }

    /**
     * 取配置处理类实例
     * 
     * @param blockId 广告位
     * @return NativeConfigManager
     */
    private NativeConfigManager getConfigProcessor(String blockId) {
        // Each native block has its own manager, looked up by the block id.
        return (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(5, blockId);
    }
    
    /**
     * 初始化相关模块
     * 
     */
    private void initMoudule() {
        // The guard ensures event "15" is reported at most once per instance.
        if (!isInit) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
            ReportHelper.getInstance().reportNative(builder);
            isInit = true;
        }
    }
}
