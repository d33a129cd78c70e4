/*
 * Holds string constants shared across the SDK: asset and cache file names, the config endpoint,
 * the version label, property key parts, ad type names and result codes.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public class GWADConsts {
    // 广告SDK内置常数
    static public final String GWAD_DATA_ASSET_CONFIG = "GWADLocalData.gfc";
    static public final String GWAD_DATA_CACHE_CONFIG = "GWADCachedData.gfc";
    /**
     * GWADBox compares this name against the asset root listing before it allows initialization.
     */
    static public final String GWAD_DATA_APP_CONFIG = "GWADAppConfig.json";
    static public final String GWAD_CONFIG_URL = "http://www.adconfig.example/api/adc/";

    static public final String GWAD_VERSION_NAME = "1.0.0a1";

    static public final String GWADConfAppID = "appid";
    static public final String GWADConfPriority = "adpriority";

    static public final String GWADPlatformAndroid = "android";

    /**
     * These type names match the key suffixes read by BaseGameworksAdTemplate. The manager passes
     * them to showAd to pick the ad kind.
     */
    static public final String GWADTypeInst = "inst";
    static public final String GWADTypeVideo = "video";
    static public final String GWADTypeBanner = "banner";
    static public final String GWADTypeNone = "null";

    static public final String GWADSRV_NULLSDK = "null";

    /**
     * GWADManager passes RESULT_CODE_FAIL as the first argument to onShowFailed and
     * onADRewardFailed.
     */
    static public final String RESULT_CODE_SUCCESS = "success";
    static public final String RESULT_CODE_NETWORK_ERR = "network_err";
    static public final String RESULT_CODE_FAIL = "fail";
}
