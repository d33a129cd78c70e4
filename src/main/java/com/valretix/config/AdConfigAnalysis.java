/*
 * Keeps one configuration holder per ad type in a process-wide singleton, or one per block id for
 * type 5, and fills it from a server request. syncConfig posts a config-request report, makes sure
 * a holder exists, then asks HttpHelper for the config. A successful result goes by apiType either
 * to the aggregation path, which expects a map of parsed objects, or to the other path, which
 * decodes a JSON object into AdData. An empty result or a failed request falls back to a JSON
 * string cached in preferences for the same type and block id, which is routed the same way.
 */
package com.valretix.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理并获取广告配置的中转站。
 */
public class AdConfigAnalysis {

    private static final String TAG = "ValretixAds_AdConfigManager";
    private static AdConfigAnalysis sInstance;

    /**
     * Keys are Integer ad types for types 1, 2 and 4 and the block id String for type 5, so each
     * native block gets its own holder while the other types share one. An autoboxed Integer key
     * never equals a String key, so the two kinds cannot collide.
     */
    private HashMap<Object, ConfigProcessor> mProcessorMap = new HashMap<>();

    private AdConfigAnalysis() {
    }

    /**
     * Only this lazy creation is synchronized; mProcessorMap itself is a plain HashMap and is not
     * guarded by this lock.
     */
    public static synchronized AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }

    /**
     * 创建配置提供者
     */
    public void createConfigManager(int adType, String ourBlockId) {
        // For type 5 the adType check looks for Integer 5, which is never stored, so only the
        // block id check matters there. Types outside 1, 2, 4 and 5 (for example 3) match no case
        // and create nothing.
        if (!mProcessorMap.containsKey(adType) && !mProcessorMap.containsKey(ourBlockId)) {
            switch (adType) {
                case 1:
                    mProcessorMap.put(adType, new VideoConfigManager());
                    break;
                case 2:
                    mProcessorMap.put(adType, new InterstitialConfigManager());
                    break;
                case 5:
                    // A null or empty block id creates no native holder, so a later lookup for it
                    // returns null.
                    if (!TextUtils.isEmpty(ourBlockId)) {
                        NativeConfigManager nativeConfigManager = new NativeConfigManager();
                        nativeConfigManager.setOurBlockId(ourBlockId);
                        mProcessorMap.put(ourBlockId, nativeConfigManager);
                    }
                    break;
                case 4:
                    mProcessorMap.put(adType, new SplashConfigManager());
                    break;
            }
        }
    }

    /**
     * 获取对应类型的广告配置提供者
     */
    public ConfigProcessor getConfigProcessor(int adType, String ourBlockId) {
        ConfigProcessor processor;
        // A missing entry triggers createConfigManager and a second lookup, which can still yield
        // null for unsupported types or an empty native block id; callers below check for null.
        if (adType == 5) {
            if (mProcessorMap.containsKey(ourBlockId)) {
                processor = mProcessorMap.get(ourBlockId);
            } else {
                createConfigManager(adType, ourBlockId);
                processor = mProcessorMap.get(ourBlockId);
            }
        } else {
            if (mProcessorMap.containsKey(adType)) {
                processor = mProcessorMap.get(adType);
            } else {
                createConfigManager(adType, ourBlockId);
                processor = mProcessorMap.get(adType);
            }
        }
        return processor;
    }

    /**
     * 同步获取广告配置
     *
     * @param apiType      SSP服务端类型（聚合还是自营）
     * @param adType       广告类型
     */
    public void syncConfig(int apiType, int adType, String appId, String ourBlockId, String interval,
                           AdConfigRequestListener listener) {
        // The report is posted before the request, so every call sends event "01" even if the
        // request later fails.
        reportRequestConfig(apiType, adType, ourBlockId);
        createConfigManager(adType, ourBlockId);
        getConfig(apiType, adType, appId, ourBlockId, interval, listener);
    }

    /**
     * 汇报配置请求上报
     *
     * @param apiType    SSP服务端类型（聚合还是自营）
     * @param adType     广告类型
     */
    private void reportRequestConfig(int apiType, int adType, String ourBlockId) {
        // Aggregation reports SSP type 2 without a block id; the other branch uses SSP type 1,
        // adds the block id and passes the builder through AdxReportHelper.addExtraInfo.
        if (apiType == ValretixAdsConfig.TYPE_AGGR) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(adType)
                    .setBlockId(ourBlockId)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }

    /**
     * 请求广告配置信息
     *
     * @param apiType    SSP服务端类型（聚合还是自营）
     * @param adType     广告类型
     * @param listener   广告配置获取监听回调
     */
    private void getConfig(final int apiType, final int adType, String appId, final String ourBlockId,
                           String interval, final AdConfigRequestListener listener) {
        HttpHelper.getInstance().getConfig(apiType, adType, appId, ourBlockId, interval, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int adType, final Map<String, Object> map) {
                // An empty map is treated as CONFIG_ERROR and goes to the cache fallback below
                // instead of to the caller's listener.
                if (map.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                } else {
                    if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                        setAggregationConfig(adType, ourBlockId, map, listener);
                    } else {
                        try {
                            // A value of another type under "AdData" throws ClassCastException,
                            // caught here and turned into CONFIG_DATA_ERROR and the cache
                            // fallback; a missing entry gives null, which setDspConfig ignores
                            // without calling the listener.
                            setDspConfig(adType, ourBlockId, (JSONObject) map.get("AdData"), listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(final int adType, ValretixAdsError error) {
                LogUtil.i(TAG, "onRequestFailed:" + adType + " error:" + error);
                // The error is only logged and never passed to the listener. When the cached
                // string is empty, including every type 4 request, the listener gets no callback
                // at all.
                String config = getCacheConfig(apiType, adType, ourBlockId);
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject jsonObject = new JSONObject(config);
                        if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                            // The cached aggregation JSON is parsed back into the same map shape
                            // the network path delivers, so setAggregationConfig handles both
                            // alike.
                            Map<String, Object> map = HttpHelper.parseMediationConfig(jsonObject);
                            setAggregationConfig(adType, ourBlockId, map, listener);
                        } else {
                            setDspConfig(adType, ourBlockId, jsonObject, listener);
                        }
                    } catch (JSONException e) {
                        // Malformed cached JSON is only printed, and the listener is not called.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Aggregation keys are plain and the other keys carry a "dsp_" prefix; native keys append the
     * block id, so block "b1" reads "native_datab1" or "dsp_native_datab1". Any type other than 1,
     * 2 or 5 returns "".
     */
    private String getCacheConfig(int apiType, int adType, String ourBlockId) {
        String config = "";
        switch (adType) {
            case 1:
                config = apiType == ValretixAdsConfig.TYPE_AGGR ?
                        PrefUtil.getString("video_data") :
                        PrefUtil.getString("dsp_video_data");
                break;
            case 2:
                config = apiType == ValretixAdsConfig.TYPE_AGGR ?
                        PrefUtil.getString("interstitial_data") :
                        PrefUtil.getString("dsp_interstitial_data");
                break;
            case 5:
                config = apiType == ValretixAdsConfig.TYPE_AGGR ?
                        PrefUtil.getString("native_data" + ourBlockId) :
                        PrefUtil.getString("dsp_native_data" + ourBlockId);
                break;
        }
        return config;
    }

    /**
     * 保存并提供广告配置
     *
     * @param adType     广告类型
     */
    private void setAggregationConfig(int adType, String ourBlockId, Map<String, Object> map, AdConfigRequestListener listener) {
        try {
            // Each entry is read by a fixed key and cast without checks; a value of the wrong type
            // throws ClassCastException, which the catch below logs.
            GlobalConfig globalConfig = map.get("globalConfig") == null ? null : (GlobalConfig) map.get("globalConfig");
            List<AppBlockInfo> appBlockIdList = map.get("appBlockIdList") == null ? null : (List<AppBlockInfo>) map.get("appBlockIdList");
            List<ThirdPartyAppInfo> thirdPartyAppInfos = map.get("thirdPartyAppInfo") == null ? null : (List<ThirdPartyAppInfo>) map.get("thirdPartyAppInfo");
            List<ThirdPartyBlockInfo> thirdPartyBlockInfos = map.get("thirdBlockList") == null ? null : (List<ThirdPartyBlockInfo>) map.get("thirdBlockList");
            ServerInfo serverInfo = map.get("serverInfo") == null ? null : (ServerInfo) map.get("serverInfo");
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                // All five parts must be present and all three lists non-empty; otherwise the
                // method returns before any setter runs, so a partial config never overwrites the
                // holder and the listener is not called.
                if (globalConfig == null || appBlockIdList == null || appBlockIdList.isEmpty() ||
                        thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty() ||
                        thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty() || serverInfo == null) {
                    LogUtil.e(TAG, "The aggregation config is incomplete.");
                    return;
                }
                // All five setters run before onFinished, so by the time the listener hears back
                // the holder has the full set.
                configProcessor.setGlobalConfig(globalConfig);
                configProcessor.setAppBlockInfos(appBlockIdList);
                configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
                configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                configProcessor.setServerInfo(serverInfo);
                if (listener != null) {
                    listener.onFinished(ourBlockId);
                }
            } else {
                LogUtil.e(TAG, "aggr get configProcessor error!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "catch setAggregationConfig error, may be code error!!!");
        }

    }

    /**
     * 保存并提供广告配置
     */
    private void setDspConfig(int adType, String ourBlockId, JSONObject adDataObject, AdConfigRequestListener listener) {
        // A null object stores nothing and skips the listener.
        if (adDataObject != null) {
            AdData adData = new AdData();
            adData.decode(adDataObject);
            // Macros in the decoded AdData are replaced using the application context before it is
            // stored.
            MacroReplace.replaceMacro(ClientProperties.getApplicationContext(), adData);
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                LogUtil.e(TAG, "dsp get configProcessor error!!!");
            }
            // Unlike the aggregation path, the listener is called here whether or not a holder was
            // found, so onFinished alone does not show that data was stored.
            if (listener != null) {
                listener.onFinished(ourBlockId);
            }
        }

    }

}
