/*
 * Serves as the entry point for interstitial ads: it registers one shared instance, syncs the ad
 * configuration, preloads third-party ad resources and shows them per block id. The first instance
 * created after the SDK is initialised puts itself in ClientProperties.sdkMap under
 * "interstitial". Later instances copy its context, platform list, init flag and config manager,
 * then stop. Construction reports an init event and requests the configuration; the config
 * callback, every isReady call, connectivity broadcasts and ad-close callbacks all lead back to
 * downloadAd, which preloads through InterstitialFactory platforms. isReady records a per-block
 * result that show reads and then resets to false.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK插屏广告总入口 的管理类
 */
public class ValretixInterstitialAd {
    
    private static final String TAG = "ValretixAds_ValretixInterstitialAd";

    /**
     * Passed through downloadAdResource into platformPreload, where it decides which show-limit
     * key onAdShow updates.
     */
    private static final int PRIORIT = 1;
    private static final int NORMAL = 2;
    /**
     * Result of InterstitialFactory.judgeThirdPartyPlatform, sent with every config sync and
     * copied by later instances.
     */
    private String adsList = "";
    /**
     * Set only by initModule, so an instance built before the SDK was initialised stays false and
     * rejects isReady, show and onMessageReceived.
     */
    private boolean isInit;
    private Context mAppContext;
    /**
     * The constructor's activity; config-finished handling and every preload use it, even when
     * show receives a different activity.
     */
    private Activity mActivity;
    private InterstitialConfigManager mInterstitialConfigManager;
    /**
     * Counts consecutive not-ready results from isReady and is reset on a ready one. Example:
     * after three misses retry is 3; the fourth miss makes it 4, and the downloadAd run that
     * follows preloads the normal list even though priority blocks are still pending.
     */
    private int retry = 0;
    /**
     * Last isReady result per block id; show skips its own readiness check only when the entry is
     * true. It is not copied between instances, so a secondary instance starts empty.
     */
    private HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();

    /**
     * 构造方法 此函数只能被调用一次
     * 
     * @see <pre>
     *              {@code
     *  ValretixInterstitialAd ad = new ValretixInterstitialAd(this);
     *              }
     *              </pre>
     */
    public ValretixInterstitialAd(Activity activity) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd init---------------");
        // Throws before any state is touched, so a null activity never reaches the registry.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        
        // Returning here leaves isInit false and registers nothing, so a later constructor call
        // can still become the registered instance.
        if (!ValretixAds.isInit() ) {
            LogUtil.e(TAG, "ValretixAds SDK is not initialized");
            return;
        } else if (!ClientProperties.sdkMap.containsKey("interstitial")) {
            ClientProperties.sdkMap.put("interstitial", this);
        } else {
            // The cast assumes the registry entry is an instance of this class or a subclass; only
            // the four copied fields are shared, while retry and the readiness map stay per
            // instance.
            ValretixInterstitialAd ad = (ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial");
            if (null != ad) {
                this.mAppContext = ad.mAppContext;
                this.adsList = ad.adsList;
                this.isInit = ad.isInit;
                this.mInterstitialConfigManager = ad.mInterstitialConfigManager;
            }
            LogUtil.w(TAG, "Insert AD module already be initialized.");
            return;
        }
        // In dev mode every public entry point appends a timestamped line to AcceptanceTools'
        // interface log.
        if (ValretixAdsConfig.DEV_MODE) {
            LogUtil.i(TAG, "验包模式开启");
            Date date = new Date(System.currentTimeMillis());
            String simpleDateFormat = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(simpleDateFormat + " ValretixInterstitialAd 初始化" + "\n\n");
        }
        mAppContext = ClientProperties.getApplicationContext();
        
        adsList = InterstitialFactory.judgeThirdPartyPlatform();

        // initModule sets isInit before the config request starts.
        initModule();

        syncConfig();
    }

    /**
     * 初始化插屏广告模块
     */
    private void initModule() {
        // The guard limits the "15" report to once per instance, even if initModule were called
        // again.
        if (!isInit) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("15");
            ReportHelper.getInstance().reportInterstitial(builder);
            isInit = true;
        }
    }

    /**
     * 同步插屏广告配置
     */
    private void syncConfig() {
        LogUtil.i(TAG, "Start synchronizing the insert AD configuration.");
        // When the sync finishes, dev mode opens the acceptance tool on the stored activity, the
        // "02" event is reported and preloading starts. Each later sync, such as after an ad
        // closes, repeats all three steps.
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String config) {
                LogUtil.i(TAG, "Insert AD configuration synchronized successfully.");
                // 此处做速配进入验包的判断
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("02");
                ReportHelper.getInstance().reportInterstitial(builder);
                downloadAd();
            }
        };
        AdConfigAnalysis.getInstance().syncConfig(2, 2, ClientProperties.getAppKey(), null,
                adsList, listener);
    }

    /**
     * 是否可以显示插屏广告
     * 
     * @param blockId 广告位ID
     * @return true 可以显示 false 不可以显示
     * @see <pre>
     *              {@code
     * boolean isReady = isReady("12141");
     *              }
     *              </pre>
     */
    public boolean isReady(String blockId) {
        // Keeps the rate check on; show's fallback uses the two-argument form with it off.
        return isReady(blockId ,true);
    }
    
    /**
     * 是否可以显示插屏广告
     * 
     * @param blockId 广告位ID
     * @param needCheckShowLimit 是否需要检测广告位放量概率
     * @return true 可以显示 false 不可以显示
     * @see <pre>
     *              {@code
     * boolean isReady = isReady("12141", true);
     *              }
     *              </pre>
     */
    public boolean isReady(String blockId, boolean needCheckShowLimit) {
        // Checks run in a fixed order and the first failure returns false: SDK init, module init,
        // fully parsed config, non-empty block id (reported as "1701"), context, network (reported
        // as "1703"), optional rate check, impression limit, then cache state. An early return
        // leaves the block's earlier entry in hashMap unchanged.
        LogUtil.i(TAG, "---------------isReady getCacheReady---------------");
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return false;
        } else if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd is not initialized");
            return false;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String simpleDateFormat = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(simpleDateFormat + " ValretixInterstitialAd isReady: " + blockId + "\n\n");
        }
        // getConfigProcessor may fetch the manager lazily here. All three parts of the parsed
        // config must exist, because show and downloadAd read them without null checks.
        if (getConfigProcessor() == null || getConfigProcessor().getAppBlockInfo() == null
                || getConfigProcessor().getThirdPartyAppInfo() == null
                || getConfigProcessor().getThirdPartyBlockInfos() == null) {
            return false;
        }
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "getCacheReady param error");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId)
                    .setEventType("1701");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }
        if (mAppContext == null) {
            return false;
        }
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId)
                    .setEventType("1703");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }

        // Turning needCheckShowLimit off skips only the rate check; the impression limit below is
        // always applied.
        if (needCheckShowLimit && !getConfigProcessor().judgeBlockIsAllow(blockId)) {
            LogUtil.w(TAG , "judge block rate not pass");
            return false;
        }
        
        if (!getConfigProcessor().impressionLimit(blockId)) {
            LogUtil.w(TAG , "judge block show limit not pass");
            return false;
        }
        
        // A miss increments retry; a hit reports "1700" and resets retry to 0.
        boolean isReady = getConfigProcessor().getCacheReady(blockId);
        if (!isReady) {
            LogUtil.w(TAG, blockId + " not cache ready");
            retry++;
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId)
                    .setEventType("1700");
            ReportHelper.getInstance().reportInterstitial(builder);
            retry = 0;
        }
        // Runs after retry is updated so the new count already decides between priority and normal
        // preloading. Blocks that are loading or ready are skipped further down, which keeps
        // repeated calls cheap.
        downloadAd();
        // Only this line records readiness for show.
        hashMap.put(blockId, isReady);
        return isReady;
    }

    /**
     * 显示插屏广告
     * 
     * @param blockId 广告位ID
     * @see <pre>
     *              {@code
     * show(this, "12141");
     *              }
     *              </pre>
     */
    public void show(Activity activity, String blockId) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd show---------------");
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds is not initialized");
            return;
        } else if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd is not initialized");
            return;
        }
        // With no recorded true result, show runs its own readiness check with the rate check off;
        // it still applies network, impression-limit and cache checks. This runs before the
        // activity and block id are validated.
        if (!hashMap.containsKey(blockId) || !hashMap.get(blockId)) {
            LogUtil.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            if (!isReady(blockId, false)) {
                return;
            }
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String simpleDateFormat = ClientProperties.sSimpleDateFormat.format(date);
            AcceptanceTools.getInstance().setInterfaceInfo(simpleDateFormat + " ValretixInterstitialAd show: " + blockId + "\n\n");
        }
        if (activity == null || TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "show param error");
            return;
        }
        // Connectivity is checked through the activity passed to show, not the stored application
        // context.
        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            LogUtil.w(TAG, "show network connection failed");
            return;
        }
        // Applies impressionLimit again, because the show limit may have changed since the
        // readiness check.
        if (!checkBlockLimit(blockId)) {
            LogUtil.w(TAG, "over than show limit");
            return;
        }

        // 优先配置
        ThirdPartyBlockInfo blockInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);
        // A priority config chosen for the block is shown and ends the method. show only looks
        // platforms up with getPlatform; in this class createPlatform is called only while
        // preloading, so a platform that was never preloaded is skipped.
        if (blockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritConfig = getConfigProcessor()
                    .chosePrioritBlockConfig(blockId, blockInfo.getPrioritConfig());
            if (prioritConfig != null) {
                BasePlatform platform = InterstitialFactory.getPlatform(blockId, prioritConfig.getThirdPartyName());
                if (platform != null) {
                    platform.show(activity, prioritConfig.getThirdPartyBlockId(), blockId);
                }
                // The readiness entry is cleared before this return, so the next show runs a fresh
                // readiness check.
                hashMap.put(blockId, false);
                return;
            }
        }
        // 幸运用户
        ThirdPartyAppInfo info = getConfigProcessor().choseLuckyPlatform(blockId);
        if (info != null) {
            ThirdPartyBlockInfo bokInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);
            if (bokInfo != null) {
                if (bokInfo.getConfigs() != null && !bokInfo.getConfigs().isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig config : bokInfo.getConfigs()) {
                        if (TextUtils.isEmpty(info.getThirdPartyName()) || TextUtils.isEmpty(config.getThirdPartyName())) {
                            LogUtil.e(TAG, "info.getName is null or config.get3rdName is null");
                        } else {
                            if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String thirdBlockId = config.getThirdBlockId();
                                BasePlatform platform = InterstitialFactory.getPlatform(blockId, config.getThirdPartyName());
                                if (platform != null) {
                                    platform.show(activity, thirdBlockId, blockId);
                                }
                            }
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
        // Clears the entry on every path that reaches the end, including when nothing was shown,
        // so the next show checks readiness again.
        hashMap.put(blockId, false);
    }

    /**
     * 检查当前网络环境是否允许预加载广告
     * 
     * @return true 可以 false 不行
     */
    private boolean checkGlobalEnv() {
        // 如果当前网络不允许,退出
        GlobalConfig info = getConfigProcessor().getGlobalConfig();
        // A global setting of 0 allows preloading only while getSimpleNetwork reports "wifi"; a
        // missing global config allows any network. Only downloadAd calls this, after confirming
        // the manager is not null.
        if (info != null && info.getSupportNetworkType() == 0) {
            if (!ContextUtil.getSimpleNetwork(mAppContext).equals("wifi")) {
                LogUtil.w(TAG, "Preload does not support the cellular network");
                return false;
            }
        }
        return true;
    }

    /**
     * 下载插屏广告资源
     */
    private void downloadAd() {
        // Stops quietly when no manager is available yet; the next config sync, isReady call or
        // broadcast tries again.
        InterstitialConfigManager configProcessor = getConfigProcessor();
        if (configProcessor == null) {
            LogUtil.w(TAG, "Insert AD download failed. [The interstitialConfigManager is null]");
            return;
        }
        if (!checkGlobalEnv()) {
            LogUtil.w(TAG, "Insert AD download failed. [The checkGlobalEnv return false]");
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = configProcessor.getThirdPartyAppInfo();
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            LogUtil.w(TAG, "Insert AD download failed. [The thirdPartyAppInfos is null or empty]");
            return;
        }
        // Priority blocks not yet ready are preloaded first. The normal list is used only when
        // none are pending or retry exceeds 3. Each entry pairs our block id with its third-party
        // block configs, and each non-null config gets one download attempt.
        List<PrioritPlatformBean> prioritList = configProcessor.getNotReadyPriorit();
        if (prioritList.isEmpty() || retry > 3) {
            List<NormalPlatformBean> normalList = configProcessor.getNotReadyNormal();
            if (!normalList.isEmpty()) {
                for (NormalPlatformBean baseProperties : normalList) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : baseProperties.getList()) {
                        if (blockConfig != null) {
                            String platformName = blockConfig.getThirdPartyName();
                            String blockId = blockConfig.getThirdBlockId();
                            // The third-party block id and our block id go on separately: the
                            // platform loads the former, while status and platform lookup use the
                            // latter.
                            downloadAdResource(thirdPartyAppInfos.get(platformName), blockId, baseProperties.getOurBlockId(), NORMAL);
                        }
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "Insert AD will download. Choose prior platforms and the number of retries did not exceed the limit.");
            for (PrioritPlatformBean baseProperties : prioritList) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig blockConfig : baseProperties.getList()) {
                    if (blockConfig != null) {
                        String platformName = blockConfig.getThirdPartyName();
                        String blockId = blockConfig.getThirdPartyBlockId();
                        downloadAdResource(thirdPartyAppInfos.get(platformName), blockId, baseProperties.getOurBlockId(), PRIORIT);
                    }
                }
            }
        }
    }

    /**
     * 下载插屏广告资源
     */
    private void downloadAdResource(ThirdPartyAppInfo appInfo, String blockId, String ourBlockId, int type) {
        // Checked again because this method looks up configuration independently of its caller.
        if (getConfigProcessor() == null || getConfigProcessor().getThirdPartyAppInfo() == null) {
            LogUtil.w(TAG, "Insert AD download failed. [ConfigProcessor is null or ThirdPartyAppInfo is null]");
            return;
        }
        LogUtil.i(TAG, "Start downloading Insert AD resources. [blockId=" + blockId + ", ourBlockId=" + ourBlockId + "]");
        String platformName = appInfo.getThirdPartyName();
        LogUtil.i(TAG, "Start downloading Insert AD resources. [The name of the third-party platform is " + platformName + "]");
        // Platforms are cached per our block id and platform name. One is created only when none
        // exists, and an unknown platform name ends the attempt.
        BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, platformName);
        if (basePlatform == null) {
            basePlatform = InterstitialFactory.createPlatform(ourBlockId, platformName);
            if (basePlatform == null) {
                LogUtil.w(TAG, "Can not find the third-party platform impl.[basePlatform is null]");
                return;
            }
        }
        // Status is kept per our block id. Returning while it is loading or ready stops the
        // frequent downloadAd calls from restarting a load that is running or finished.
        int code = basePlatform.getStatusCode(ourBlockId);
        if (code == ValretixAdsConfig.STATUS_CODE_LOADING) {
            LogUtil.w(TAG, "AD resources are being downloaded.[code == ValretixAdsConfig.STATUS_CODE_LOADING]");
            return;
        } else if (code == ValretixAdsConfig.STATUS_CODE_READY) {
            LogUtil.w(TAG, "The resources have been downloaded.[code == ValretixAdsConfig.STATUS_CODE_READY]");
            return;
        }
        String extraInfo = "";
        // Platform names ending in "_YS" receive a JSON extra with the app secret and, when global
        // config exists, the template show time and URL. Other platforms receive the secret string
        // alone. If building the JSON fails, extraInfo keeps its initial value.
        if (platformName.endsWith("_YS")) {
            JSONObject ysInfoJson = new JSONObject();
            try {
                ysInfoJson.put("appSecret", appInfo.getThirdPartyAppsecret());
                GlobalConfig globalInfo = getConfigProcessor().getGlobalConfig();
                if (globalInfo != null) {
                    ysInfoJson.put("time", globalInfo.getTemplateShowTime());
                    ysInfoJson.put("htmlUrl", globalInfo.getTemplateUrl());
                }
                extraInfo = ysInfoJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            extraInfo = appInfo.getThirdPartyAppsecret();
        }
        platformPreload(basePlatform, appInfo.getThirdPartyAppkey(), blockId, ourBlockId, extraInfo, type);
    }

    /**
     * 调用第三方SDK的预加载方法
     */
    private void platformPreload(BasePlatform basePlatform, String appKey, String blockId, String ourBlockId, String extraInfo, final int type) {
        LogUtil.i(TAG, "Start downloading Insert AD resources.[Invoke third-party preload!!!!] ");
        // The listener captures type, so a show from this preload updates the matching limit key.
        basePlatform.preload(mActivity, appKey, blockId, extraInfo, ourBlockId, new InterstitialAdEventListener() {

            @Override
            public void onCacheReady(String name) {
                LogUtil.d(TAG, "onCacheReady:" + name);
            }

            @Override
            public void onAdShow(String name, String id) {
                LogUtil.d(TAG, "onAdShow:" + name);
                // Updates the platform-name counter and one block counter. Example: id "12141"
                // loaded as PRIORIT updates "interstitial12141priorit"; loaded as NORMAL it
                // updates "interstitial12141".
                ShowLimitHelper.updateShowLimit(name);
                if (type == PRIORIT) {
                    ShowLimitHelper.updateShowLimit("interstitial" + id + "priorit");
                } else {
                    ShowLimitHelper.updateShowLimit("interstitial" + id);
                }
            }

            @Override
            public void onAdFailed(String name, ValretixAdsError code, String id) {
                LogUtil.d(TAG, "onAdFailed:" + name + "   " + code + "   " + id);
            }

            @Override
            public void onAdClose(String name) {
                LogUtil.d(TAG, "onAdClose:" + name);
                // 关闭广告的回调地方
                ValretixAdsConfig.adviewStatus = true;
                syncConfig();
            }

            @Override
            public void onAdClick(String name) {
                LogUtil.d(TAG, "onAdClick:" + name);
            }

        });
    }

    /**
     * 检查展示频率是否未到达设置的上限
     */
    private boolean checkBlockLimit(String blockId) {
        // impressionLimit returns true while the block is still under its limit.
        return getConfigProcessor().impressionLimit(blockId);
    }

    /**
     * 广播消息接收器,不要手动调用
     */
    public void onMessageReceived(String action) {
        // Handles only the connectivity-change action, and only once the connection is back. A
        // stored global config plus parsed block info is enough to preload directly; otherwise the
        // config is synced first, and the sync then preloads.
        if (!ValretixAds.isInit()) {
            LogUtil.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        } else if (!isInit) {
            LogUtil.e(TAG, "ValretixInterstitialAd onMessageReceived is not initialized");
            return;
        }
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (ContextUtil.isNetworkConnected(mAppContext)) {
                // getGlobalConfig returns null without a context, and TextUtils.isEmpty treats
                // that like a missing config.
                if (!TextUtils.isEmpty(getGlobalConfig()) && getConfigProcessor() != null
                        && getConfigProcessor().getAppBlockInfo() != null) {
                    LogUtil.i(TAG, "Have network, have config, downloadAd");
                    downloadAd();
                } else {
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig();
                }
            }
        }
    }

    /**
     * 获取插屏广告的配置信息
     */
    private InterstitialConfigManager getConfigProcessor() {
        // The first non-null manager is cached for the instance's lifetime. Any exception,
        // including a failed cast, is printed and null is returned, so every caller null-checks
        // and later calls try again.
        if (mInterstitialConfigManager == null) {
            try {
                mInterstitialConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInterstitialConfigManager;
    }

    /**
     * 获取全局配置信息
     */
    private String getGlobalConfig() {
        if (mAppContext == null) {
            return null;
        }
        // Reads the shared "ValretixAds" preferences; a missing "interstitial_global_config" key
        // yields the empty default.
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences(
                "ValretixAds", Context.MODE_PRIVATE);
        String globalConfig = sharedPreferences.getString("interstitial_global_config", "");
        return globalConfig;
    }
}
