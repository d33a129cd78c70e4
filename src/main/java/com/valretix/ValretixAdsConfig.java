/*
 * Holds the SDK's shared constants and the mutable static settings that other classes read: status
 * codes, map and preference keys, run mode, server hosts and cache folder paths. Static fields
 * initialize in declaration order. appMode is therefore fixed from a marker file before
 * CONFIG_HOST and STAT_HOST are built from it, and SDCARD_ROOT_DIR is set before the paths derived
 * from it. ValretixAds.initStorageSpace later rewrites the path fields so they include the app's
 * package name.
 */
package com.valretix;

import android.os.Environment;

import java.io.File;

/**
 * CONFIG_LIFECYCLE is 1800000 ms, that is 30 minutes.
 */
public class ValretixAdsConfig {
    //全局config
    public static final long CONFIG_LIFECYCLE = 1800000;

    /**
     * 7 days in milliseconds, the same span the file cleanup in ValretixAds uses.
     */
    public static final long LIFTCYCLE = 604800000;

    /**
     * Status values run from 0 to 4 in the order declared.
     */
    public static final int STATUS_CODE_INIT = 0;

    public static final int STATUS_CODE_LOADING = 1;

    public static final int STATUS_CODE_READY = 2;

    public static final int STATUS_CODE_FINISHED = 3;

    public static final int STATUS_CODE_FAILED = 4;

    public static final int TYPE_ADX = 1;

    public static final int TYPE_AGGR = 2;

    public static final int RETRY_LIMIT = 3;

    public final static String TAG = "ValretixAds_";

    public final static String PRODUCT_NAME = "ValretixAds";

    public final static String SDK_VERSION = "3.11.0";

    /**
     * Keys under which ad objects are stored in ClientProperties.sdkMap; the receiver in
     * ValretixAds looks up VIDEO and INTERSTITIAL, and native entries are matched by the "native"
     * prefix.
     */
    public static final String VIDEO = "video";

    public static final String INTERSTITIAL = "interstitial";

    public static final String NATIVE = "native";

    public static final String SPLASH = "splash";

    public static final String PRIORIT = "priorit";

    /**
     * Preference keys written by the heartbeat in ValretixAds, then read and deleted by its
     * initComponent and deleted by onDestroy.
     */
    public static final String LAST_EVENT_TIME = "last_event_time";

    public static final String LAST_SESSION_ID = "last_session_id";

    public static final String BRANDMD5 = "128A91D56276A09F9D8F26191DF92639";

    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

    public static final String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";

    public static final String AGGR_API = "adx/v2/intergration";

    public static final String DSP_API = "adx/v2/dsp";

    public static final String DEFAULT_COLOR = "#F2CA0B";

    public static final boolean VERIFY_PERMISSION = false;

    public static final int DEFAULT_SUPPORT_NETWORK = 1;

    /**
     * DSP counterparts of the keys above; the receiver in ValretixAds looks up DSP_VIDEO and
     * DSP_INTERSTITIAL, and DSP native names are matched by the "dspnative" prefix.
     */
    public static final String DSP_VIDEO = "dspvideo";

    public static final String DSP_INTERSTITIAL = "dspinterstitial";

    public static final String DSP_NATIVE = "dspnative";

    public static boolean DEBUG_MODE = false;//是否是debug模式

    /**
     * 通过sd卡上的mobgiaddev.txt检测是否是开发模式
     */
    public static boolean DEV_MODE = new File(Environment.getExternalStorageDirectory().getPath(),
            "mobgiaddev.txt").exists();

    /**
     * Test mode if the marker file exists on external storage when the class loads, release
     * otherwise; MODE_BETA is reached only through setMode.
     */
    public static Mode appMode = new File(Environment.getExternalStorageDirectory().getPath(),
            "mobgiadtest.txt").exists() ? Mode.MODE_TEST : Mode.MODE_RELEASE;

    public static String CONFIG_HOST = setHost("api");

    public static String STAT_HOST = setHost("stat");

    public static boolean mobvistaStatus;
    /**
     * oppo开关
     */
    public static boolean oppoStatus;
    /**
     * 头条开关
     */
    public static boolean toutiaoStatus;

    public static boolean adviewStatus = true;

    public static boolean vivoStatus;
    /**
     * 联想开关
     */
    public static boolean lenovoStatus;
    /**
     * 模式类型：
     * 测试模式
     * 生产模式
     */
    public enum Mode {
        /**
         * 发布
         */
        MODE_RELEASE(),
        MODE_BETA,
        MODE_TEST,
    }

    /**
     * Changes appMode only; CONFIG_HOST and STAT_HOST keep the values built at class load.
     */
    public static void setMode(Mode mode) {
        appMode = mode;
    }

    /**sd卡根位置
     * 此处/storage/emulated/0/.skynet/v3/
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/.skynet/v3/";
    /**
     * 文件保存结构为
     *  + valretix
     *  + packname
     */
    public static String AD_ROOT_PATH = SDCARD_ROOT_DIR + "valretix/";

    /**
     * 文件保存结构为
     *  + Interstitial
     */
    public static String AD_INTERSTITIAL_ROOT_PATH = AD_ROOT_PATH + "Interstitial/";

    /**
     * 文件保存结构为
     *  + Splash
     */
    public static String AD_SPLASH_ROOT_PATH = AD_ROOT_PATH + "Splash/";

    /**
     * 视频相关的路径
     */
    public static String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "Video/";

    /**
     * html文件存储
     */
    public static String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "Html/";

    /**
     * 下载apk存储
     */
    public static String AD_APK_ROOT_PATH = AD_ROOT_PATH + "Apk/";
    //原生广告图片缓存目录
    public static String AD_NATIVE_ROOT_PATH = AD_ROOT_PATH + "Native/";
    //原生广告素材根目录，包括video、image
    public static String AD_NATIVE_PLATFORM_PATH = AD_NATIVE_ROOT_PATH + "Platform/";

    // 按当前模式拼出服务地址；未知模式使用测试接口地址
    private static String setHost(String prefixDomain) {
        String url;
        if (appMode == Mode.MODE_RELEASE) {
            url = "https://" + prefixDomain + ".adsdk.example/";
        } else if (appMode == Mode.MODE_BETA || appMode == Mode.MODE_TEST) {
            url = "https://test-" + prefixDomain + ".adsdk.example/";
        } else {
            url = "https://test-api.adsdk.example/";
        }
        return url;
    }

    /**
     * Preference keys for the cached global config of each ad type and related timestamp and
     * third-party data.
     */
    public class KEY {
        public static final String VIDEO_GLOBAL_CONFIG = "video_global_config";

        public static final String INTERSTITIAL_GLOBAL_CONFIG = "interstitial_global_config";

        public static final String SPLASH_GLOBAL_CONFIG = "splash_global_config";

        public static final String NATIVE_GLOBAL_CONFIG = "native_global_config";

        public static final String KEY_LAST_UPDATE_TIMESTAMP = "lastUpdateTimestamp";

        public static final String KEY_3RD_PARTY_INFO = "splash_3rdParthInfo";

        public static final String KEY_3RD_BLOCK_LIST = "splash_3rdBlockList";
    }

}
