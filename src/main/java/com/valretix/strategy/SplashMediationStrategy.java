/*
 * Runs splash-ad mediation in two calls. parseData checks a mediation response and caches its
 * global config, third-party app list, third-party block list and server info in preferences.
 * chosePlatformAndShow later reads those cached lists back, draws one block config by weight and
 * preloads the matching third-party platform. The preload starts a three-second timeout on the
 * main thread that races the platform's ready and failure callbacks through the shared
 * preloadFinished flag, and a ready that wins shows the ad in the container. Every outcome reaches
 * the caller through a wrapping listener that reports the caller's own block id.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 开屏中介相关
 */

public class SplashMediationStrategy implements SplashStrategy {
    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    private Activity mActivity;
    private ViewGroup mContainer;
    /**
     * Wrapper built in the constructor; every report in this class goes through it, never straight
     * to the caller's listener.
     */
    private SplashAdListener mSplashAdListener;
    /**
     * Set by whichever of the timeout, a platform ready or a platform failure comes first; nothing
     * resets it, so one instance runs a single preload and later ready callbacks are ignored.
     */
    private boolean preloadFinished = false;
    private SplashConfigManager mSplashConfigManager;
    // 平台名称
    private String mPlatformName;
    private String mAppKey;
    private String mOurBlockId;
    /**
     * Third-party block id of the drawn config, set just before preload and passed to both the
     * platform's preload and show.
     */
    private String mBlockId;
    /**
     * Set only by parseData once the global config is present; chosePlatformAndShow reads it for
     * secrets of names ending in _YS, so if parseData has not run on this instance the time and
     * htmlUrl fields are left out.
     */
    private GlobalConfig mGlobalConfig;

    public SplashMediationStrategy(Activity activity, ViewGroup container, String appKey,
                                   String ourBlockId, final SplashAdListener splashAdListener) {
        this.mActivity = activity;
        this.mContainer = container;
        this.mAppKey = appKey;
        this.mOurBlockId = ourBlockId;
        // The wrapper swaps whatever id the platform reports for mOurBlockId on ready, present,
        // click, dismiss and failure, and null-checks the caller's listener on each call, so a
        // null listener just drops events.
        this.mSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsPresent(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdSkip(long stayTime) {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip(stayTime);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                LogUtil.d(TAG, "onAdDismissed");
                if (splashAdListener != null) {
                    // Whatever finish state arrives, the caller is told COMPLETED.
                    splashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError e, String message) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(mOurBlockId, e, message);
                }
            }

            @Override
            public void onAdsReady(String adId) {
                if (splashAdListener != null) {
                    splashAdListener.onAdsReady(mOurBlockId);
                }
            }
        };

        // 初始化中介平台
        SplashFactory.judgeThirdPartySplashPlatform();

        // 创建开屏配置管理器
        AdConfigAnalysis.getInstance().createConfigManager(4, null);
    }

    /**
     * Checks the response keys in a fixed order and stops at the first missing piece with one
     * onAdsFailure; each piece that passes is written to preferences before the next is checked,
     * so a response missing only serverInfo still leaves the global config and both third-party
     * lists cached for chosePlatformAndShow.
     */
    @Override
    public void parseData(Map<String, Object> mediationResponse) {
        if (mediationResponse == null || mediationResponse.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config is null or empty.");
            }
            return;
        }

        // 获取各个key对应的数据
        GlobalConfig globalConfig = mediationResponse.get("globalConfig") == null ? null :
                (GlobalConfig) mediationResponse.get("globalConfig");
        // The list casts are unchecked, so element types are only checked when elements are used;
        // a value that is not a List throws ClassCastException here.
        List<AppBlockInfo> appBlockInfos = mediationResponse.get("appBlockIdList") == null ? null :
                (List<AppBlockInfo>) mediationResponse.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = mediationResponse.get("thirdPartyAppInfo") == null ? null :
                (List<ThirdPartyAppInfo>) mediationResponse.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = mediationResponse.get("thirdBlockList") == null ? null :
                (List<ThirdPartyBlockInfo>) mediationResponse.get("thirdBlockList");
        ServerInfo serverInfo = mediationResponse.get("serverInfo") == null ? null :
                (ServerInfo) mediationResponse.get("serverInfo");

        if (globalConfig == null) {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
            return;
        }

        // App key and current time are stamped onto the parsed object before it is encoded, so the
        // cached copy carries them.
        mGlobalConfig = globalConfig;
        mGlobalConfig.setAppkey(mAppKey);
        mGlobalConfig.setTimeStamp(System.currentTimeMillis());

        PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());
        LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());

        // 校验adx 给过来中介的ourBlockId
        if (appBlockInfos == null || appBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
            }
            return;
        }

        // Only the first entry's id is checked, and only for emptiness.
        String ourBlockId = appBlockInfos.get(0).getOurBlockId();
        if (TextUtils.isEmpty(ourBlockId)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
            }
            return;
        }

        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        }

        // 缓存第三方平台信息
        JSONArray thirdPartyAppInfoArray = new JSONArray();
        // Entries with an empty third-party name are left out; if every entry is empty the string
        // "[]" is stored, which passes the emptiness check in chosePlatformAndShow but then ends
        // as its "third party info parse error".
        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
            if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                thirdPartyAppInfoArray.put(thirdPartyAppInfo.encode(null));
            }
        }
        PrefUtil.putString("splash_3rdParthInfo", thirdPartyAppInfoArray.toString());

        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        }

        // 缓存第三方媒体对应的各个blockId信息
        JSONArray thirdPartyBlockInfoArray = new JSONArray();
        // Filtered on getBlockId here, while chosePlatformAndShow filters the decoded entries on
        // getBlockIdName; if none survive, "[]" is cached and leads to "third block info parse
        // error" later.
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
            if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                thirdPartyBlockInfoArray.put(thirdPartyBlockInfo.encode(null));
            }
        }
        PrefUtil.putString("splash_3rdBlockList", thirdPartyBlockInfoArray.toString());

        if (serverInfo == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
            return;
        }

        // Server info is cached through toString(), not encode(), and handed to the splash config
        // manager only when one is available.
        PrefUtil.putString("serverInfo", serverInfo.toString());
        if (getConfigProcessor() != null) {
            getConfigProcessor().setServerInfo(serverInfo);
        }

        // 记录配置更新时间
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());
        // 上报打点
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("02");
        // Event type 02 is reported only after every piece has been cached; any earlier return
        // skips it.
        ReportHelper.getInstance().reportSplash(builder);
    }

    /**
     * 配置拉取完毕后,执行中介选择和缓存逻辑
     */
    @Override
    public void chosePlatformAndShow(AdData.AdInfo config) {
        // Works only from what parseData cached in preferences, so a parseData call must have got
        // at least as far as the block list, in this instance or an earlier one.
        String threePartyJsonStr = PrefUtil.getString("splash_3rdParthInfo");
        String threeBlockJsonStr = PrefUtil.getString("splash_3rdBlockList");
        if (TextUtils.isEmpty(threePartyJsonStr)) {
            LogUtil.w(TAG, "The value of KEY_3RD_PARTY_INFO is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The value of KEY_3RD_PARTY_INFO is empty.");
            }
            return;
        }

        if (TextUtils.isEmpty(threeBlockJsonStr)) {
            LogUtil.w(TAG, "The value of KEY_3RD_BLOCK_LIST is empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "The value of KEY_3RD_BLOCK_LIST is empty.");
            }
            return;
        }

        // 从指定PrefUtil.KEY中获取融合层信息
        JSONArray blockArray;
        final List<ThirdPartyBlockInfo.BlockConfig> blockInfoList;
        List<ThirdPartyBlockInfo> thirdPartyBlock = null;
        // A malformed string is only printed, leaving thirdPartyBlock null so the check below
        // reports the parse error.
        try {
            blockArray = new JSONArray(threeBlockJsonStr);
            if (blockArray.length() > 0) {
                thirdPartyBlock = new ArrayList<>();
                int len = blockArray.length();
                for (int i = 0; i < len; ++i) {
                    ThirdPartyBlockInfo block = new ThirdPartyBlockInfo();
                    block.decode(blockArray.optJSONObject(i));
                    if (!TextUtils.isEmpty(block.getBlockIdName())) {
                        thirdPartyBlock.add(block);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 此处只取List的第一个获取值
        if (thirdPartyBlock == null || thirdPartyBlock.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third block info parse error");
            }
            return;
        }

        // Only the configs of the first surviving block are used; any further blocks are ignored.
        blockInfoList = thirdPartyBlock.get(0).getConfigs();
        if (blockInfoList == null || blockInfoList.isEmpty()) {
            LogUtil.w(TAG, "Splash block config is null or empty.");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "List<ThirdPartyBlockInfo.BlockConfig> is empty");
            }
            return;
        }

        JSONArray partArray;
        List<ThirdPartyAppInfo> thirdPartyAppInfos = null;
        try {
            partArray = new JSONArray(threePartyJsonStr);
            if (partArray.length() > 0) {
                thirdPartyAppInfos = new ArrayList<>();
                int len = partArray.length();
                for (int i = 0; i < len; ++i) {
                    ThirdPartyAppInfo appInfo = new ThirdPartyAppInfo();
                    appInfo.decode(partArray.optJSONObject(i));
                    if (!TextUtils.isEmpty(appInfo.getThirdPartyName())) {
                        thirdPartyAppInfos.add(appInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third party info parse error");
            }
            return;
        }

        // 按权重随机选择block配置
        int blockInfoLen = blockInfoList.size();
        int[] weights = null;
        int weightTotal = 0;
        ThirdPartyBlockInfo.BlockConfig blockConfig = null;
        // A single config is taken without looking at its rate; an empty list cannot reach here
        // because of the check above.
        if (blockInfoLen == 1) {
            blockConfig = blockInfoList.get(0);
        } else if (blockInfoLen > 1) {
            double weightRatio = 0.0;
            weights = new int[blockInfoLen];
            // weights holds running totals of rate*100 truncated to int, and weightTotal ends as
            // the last one; for rates 0.2, 0.5, 0.3 they are about 20, 70, 100, so nextInt(100) =
            // 45 passes 20 and stops at 70, picking the second config. Rates summing below 1 still
            // split by share, and a zero rate gets an empty range and is never picked.
            for (int i = 0; i < blockInfoLen; ++i) {
                weightRatio += blockInfoList.get(i).getRate();
                weights[i] = (int) (weightRatio * 100);
                weightTotal = weights[i];
            }
            // When the rates sum to less than 0.01, weightTotal is 0: no config is drawn, and the
            // null config ends in the failure below.
            if (weightTotal > 0) {
                int randomVal = new Random().nextInt(weightTotal); // 随机生成[0,totalWeight)区间的整数
                for (int i = 0; i < weights.length; ++i) { // 根据随机数判断落入哪个block权重区间
                    if (randomVal < weights[i]) {
                        blockConfig = blockInfoList.get(i);
                        break;
                    }
                }
            }
        }
        // A null config is only logged here; the failure is reported further down because appInfo
        // then stays null.
        if (blockConfig == null) {
            LogUtil.w(TAG, "Block config is null.");
        }

        // 获取当前中介平台对应的第三方平台信息
        ThirdPartyAppInfo appInfo = null;
        if (blockConfig != null) {
            String thirdPartyName;
            if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                thirdPartyName = blockConfig.getThirdPartyName();
                // The loop does not stop at a match, so if several app infos share the name the
                // last one wins.
                for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
                    if (thirdPartyName.equals(info.getThirdPartyName())) {
                        String thirdPartyAppsecret = "";
                        // For names ending in _YS the secret handed to the platform becomes a JSON
                        // object with appSecret, plus time and htmlUrl from the global config when
                        // it is set; only the copy decoded from preferences is changed, not the
                        // cached string.
                        if (info.getThirdPartyName().endsWith("_YS")) {  // 特殊中介的appsecret
                            JSONObject appSecretJS = new JSONObject();
                            try {
                                appSecretJS.put("appSecret", info.getThirdPartyAppsecret());
                                if (mGlobalConfig != null) {
                                    appSecretJS.put("time", mGlobalConfig.getTemplateShowTime());
                                    appSecretJS.put("htmlUrl",mGlobalConfig.getTemplateUrl());
                                }
                                thirdPartyAppsecret = appSecretJS.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            thirdPartyAppsecret = info.getThirdPartyAppsecret();
                        }
                        info.setThirdPartyAppsecret(thirdPartyAppsecret);
                        appInfo = info;
                    }
                }
            }
        }
        if (appInfo != null) {
            // blockConfig is non-null here, since appInfo is only ever set inside the blockConfig
            // check.
            mBlockId = blockConfig.getThirdBlockId();
            preload(appInfo);
        } else {
            // Reached when no config was drawn, the drawn config had an empty name, or no app info
            // carried that name.
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "server data is error");
            }
        }
    }

    @Override
    public void downloadResource(AdData.AdInfo config) {

    }

    @Override
    public void load() {

    }

    /**
     * 获取当前的平台名
     */
    public String getPlatformName() {
        // Null until preload runs; it is set even when platform creation then fails.
        return mPlatformName;
    }

    /**
     * Creates the platform for the chosen name, arms the timeout and only then starts the platform
     * preload, so the timer covers the whole preload call.
     */
    private void preload(final ThirdPartyAppInfo appInfo) {
        mPlatformName = appInfo.getThirdPartyName();
        LogUtil.i(TAG, "SplashAd chosePlatformName -->" + mPlatformName);
        final BaseSplashPlatform baseSplashPlatform = SplashFactory.createPlatform(appInfo.getThirdPartyName());
        if (baseSplashPlatform == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Third party splash platform create failed!!!");
            }
            return;
        }
        // 3s超时处理
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fails the load only if neither ready nor failure came first; the posted runnable
                // is never removed, so after a ready it still runs three seconds later and does
                // nothing.
                if (!preloadFinished) {
                    preloadFinished = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "preload time out");
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(3L));

        // The inner listener passes the platform's adId on, and the wrapper then replaces it with
        // mOurBlockId.
        baseSplashPlatform.preload(mActivity, appInfo.getThirdPartyAppkey(), appInfo.getThirdPartyAppsecret(),
                mBlockId, mOurBlockId, new SplashAdListener() {
                    @Override
                    public void onAdSkip(long stayTime) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdSkip(stayTime);
                        }
                    }

                    @Override
                    public void onAdsReady(String adId) {
                        // A ready after the timeout or a failure is dropped, and the ad is never
                        // shown.
                        if (!preloadFinished) {
                            preloadFinished = true;
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsReady(adId);
                            }
                            show(baseSplashPlatform);
                        }
                    }

                    @Override
                    public void onAdsPresent(String adId) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsPresent(adId);
                        }
                    }

                    @Override
                    public void onAdsClick(String adId) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsClick(adId);
                        }
                    }

                    @Override
                    public void onAdsDismissed(String adId, ValretixAds.FinishState finishState) {
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsDismissed(adId, finishState);
                        }
                    }

                    @Override
                    public void onAdsFailure(String adId, ValretixAdsError errorCode, String message) {
                        // Failures are forwarded whatever the flag holds, so the caller can
                        // receive one after the timeout failure or after a show has started.
                        if (!preloadFinished) {
                            preloadFinished = true;
                        }
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(adId, errorCode, message);
                        }
                    }
                });
    }

    /**
     * Shows only when the platform reports status 2 for mOurBlockId; any other value turns the
     * ready into a "not ready" failure.
     */
    private void show(BaseSplashPlatform baseSplashPlatform) {
        // ready才能播放
        if (baseSplashPlatform.getStatusCode(mOurBlockId) == 2) {
            baseSplashPlatform.show(mContainer, mBlockId, mOurBlockId);
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    private SplashConfigManager getConfigProcessor() {
        // Fetched lazily and cached; a null result is not kept, so the lookup is retried on the
        // next call, and a processor of another type throws ClassCastException.
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(
                    4, null);
        }
        return mSplashConfigManager;
    }

    /**
     * These lifecycle callbacks, like downloadResource and load, do no work in this strategy.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
    }
}
