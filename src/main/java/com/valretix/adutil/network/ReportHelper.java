/*
 * Gathers device and app details once, then turns each event's Builder into a JSON report posted
 * to a statistics endpoint. The singleton needs init before reporting, because postReport reads
 * the brand, model, identifiers, context and app key that init stores. The four typed report
 * methods set the ad type and SSP type, copy bid, user-type and config values from the matching
 * config manager, and then call postReport. postReport also numbers play, click and "17"-prefixed
 * events per ad type, using counters kept in the instance until clearMap resets them. EventType
 * lists the string codes callers put into the Builder.
 */
package com.valretix.adutil.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.common.utils.SystemUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.config.NativeConfigManager;
import com.valretix.config.SplashConfigManager;
import com.valretix.config.VideoConfigManager;
import com.valretix.properties.ClientProperties;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报
 */
public class ReportHelper {

    ///////////////////////////////////////////////////////////////////////////
    // 常量
    ///////////////////////////////////////////////////////////////////////////

    // 报文字段
    private static final String KEY_PROVIDER_ID = "providerId";
    /**
     * These strings are the exact JSON keys postReport writes, so renaming one changes the key in
     * every report body.
     */
    private static final String KEY_BID_ID = "bidId";
    private static final String KEY_OUT_BID_ID = "outBidId";
    private static final String KEY_DSP_ID = "dspId";
    private static final String KEY_AD_ID = "adId";
    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_AD_SUB_TYPE = "adSubType";
    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_BRAND = "brand";//设备品牌
    private static final String KEY_MODEL = "model";//设备型号
    private static final String KEY_IMEI = "imei";//IMEI
    private static final String KEY_IMSI = "imsi";//IMSI
    private static final String KEY_NET_TYPE = "netType";//网络类型
    private static final String KEY_OPERATOR = "operator";//运营商
    private static final String KEY_PLATFORM = "platform";//平台
    private static final String KEY_RESOLUTION = "resolution";//宽*高
    private static final String KEY_UUID = "uuid";//用户唯一标识码
    private static final String KEY_APP_VERSION = "appVersion";//应用号版本号
    private static final String KEY_SDK_VERSION = "sdkVersion";//SDK版本号
    private static final String KEY_PRICE = "price";//广告价格
    private static final String KEY_CURRENCY = "currency";//货币类型
    private static final String KEY_CHARGE_TYPE = "chargeType";//计费类型
    private static final String KEY_DSP_VERSION = "dspVersion";//dsp版本
    private static final String KEY_SSP_TYPE = "sspType";//ssp类型
    private static final String KEY_CHANNEL_ID = "cid";//渠道名
    private static final String KEY_ORIGINALITY_ID = "originalityId";//创意id
    private static final String KEY_USED_TIME = "usedTime";//使用时长
    private static final String KEY_POINT_X = "pointX";
    private static final String KEY_POINT_Y = "pointY";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_EVENT_SORT = "eventSort";
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_CLIENT_TIME = "clientTime";
    private static final String KEY_EVENT_VALUE = "eventValue";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_CONFIG_ID = "configId";
    private static final String KEY_VH = "vh";


    //平台，Android：1
    private static final int PLATFORM_ANDROID = 1;
    /**
     * Running count of PLAY reports per ad type, keyed by the adType being sent; the next PLAY for
     * that type gets the stored count plus one as its eventSort.
     */
    private HashMap<Integer, Integer> playMap = new HashMap<>();
    private HashMap<Integer, Integer> clickMap = new HashMap<>();
    /**
     * Same counting for event types starting with "17". All such codes share one counter per ad
     * type, so a 1700 followed by a 1703 for adType 1 are numbered 1 and 2.
     */
    private HashMap<Integer, Integer> cacheReadyMap = new HashMap<>();

    /**
     * Device and app values filled once by init and reused by every report; they stay null until
     * init runs.
     */
    private String mBrand;
    private String mModel;
    private String mIMEI;
    private String mIMSI;
    private String mUUID;
    private String appKey;
    private String mVersionName;
    private String mChannelId;
    /**
     * volatile so the double-checked lock in getInstance cannot hand another thread a reference
     * before construction finishes.
     */
    private static volatile ReportHelper sInstance;
    /**
     * Holds the application context rather than the caller's, so a static singleton keeping it
     * does not hold on to an Activity.
     */
    private Context mContext;

    /**
     * Private so that instances come only from getInstance.
     */
    private ReportHelper() {
    }

    /**
     * Creates the shared instance on first use; it cannot report anything useful until init has
     * been called on it.
     */
    public static ReportHelper getInstance() {
        if (sInstance == null) {
            synchronized (ReportHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null)
                    sInstance = new ReportHelper();
            }
        }
        return sInstance;
    }


    /**
     * Checks its inputs and caches values for postReport. A null context or empty app key throws
     * RuntimeException before any field changes. Calling it again replaces every cached value.
     */
    public void init(Context context, String appkey) {
        if (context == null) {
            throw new RuntimeException("context not be null");
        }

        if (TextUtils.isEmpty(appkey)) {
            throw new RuntimeException("appkey not be null");
        }
        // Only the application context is kept, whatever kind of context the caller passes.
        mContext = context.getApplicationContext();
        appKey = appkey;

        // Brand and model go through ContextUtil.stringClean and fall back to "UNKNOWN" when the
        // result is empty, so after init the report never carries an empty brand or model.
        mBrand = Build.BRAND;
        mBrand = ContextUtil.stringClean(mBrand);
        if (TextUtils.isEmpty(mBrand)) {
            mBrand = "UNKNOWN";
        }

        mModel = Build.MODEL;
        mModel = ContextUtil.stringClean(mModel);
        if (TextUtils.isEmpty(mModel)) {
            mModel = "UNKNOWN";
        }

        // These values are read only here; a later change shows up in reports only after init runs
        // again.
        mIMEI = ContextUtil.getIMEI(mContext);
        mIMSI = ContextUtil.getIMSI(mContext);
        mUUID = ContextUtil.getUUID(mContext);
        mVersionName = PackageUtil.getVersionName(mContext);
        mChannelId = IdsUtil.getChannel(mContext);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据上报
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 激励视频数据上报
     *
     * @param builder
     */
    public void reportVideo(Builder builder) {
        // A null builder is ignored and nothing is sent. The builder is changed in place, so the
        // fields set below override what the caller put there.
        if (builder != null) {
            // Every typed report sets sspType 2. Video uses adType 1, which is also the key passed
            // to getConfigProcessor and the key for the eventSort counters.
            builder.setSspType(2);
            builder.setAdType(1);
            // If no video config processor is returned, the report still goes out with the
            // caller's bid, user type and config values.
            VideoConfigManager videoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1, null);
            if (videoConfigManager != null) {
                ServerInfo serverInfo = videoConfigManager.getServerInfo();
                if (serverInfo != null) {
                    // Values from the server info overwrite any the caller already set in the
                    // builder.
                    builder.setBidId(serverInfo.getBidId());
                    builder.setUserType(serverInfo.getUserType());
                    builder.setConfigId(serverInfo.getConfigId());
                }
                // For PLAY events only, the event value becomes the ready-platform string, so a
                // value the caller set is replaced for plays.
                if (EventType.PLAY.equals(builder.getEventType())) {
                    String readyPlatforms = videoConfigManager.getReadyPlatforms();
                    builder.setEventValue(readyPlatforms);
                }
            }
            // The report is posted whether or not config data was found.
            postReport(builder);
        }
    }

    /**
     * 插屏广告数据上报
     *
     * @param builder
     */
    public void reportInterstitial(Builder builder) {
        // Same flow as reportVideo with adType 2, except that ready platforms are looked up for
        // the builder's block id.
        if (builder != null) {
            builder.setSspType(2);
            builder.setAdType(2);
            InterstitialConfigManager interstitialConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
            if (interstitialConfigManager != null) {
                ServerInfo serverInfo = interstitialConfigManager.getServerInfo();
                if (serverInfo != null) {
                    builder.setBidId(serverInfo.getBidId());
                    builder.setUserType(serverInfo.getUserType());
                    builder.setConfigId(serverInfo.getConfigId());
                }
                if (EventType.PLAY.equals(builder.getEventType())) {
                    // The builder's block id is passed as is, so a builder without one passes null
                    // here.
                    String readyPlatforms = interstitialConfigManager.getReadyPlatforms(builder.getBlockId());
                    builder.setEventValue(readyPlatforms);
                }
            }
            postReport(builder);
        }
    }

    /**
     * 开屏广告数据上报
     *
     * @param builder
     */
    public void reportSplash(Builder builder) {
        // Same flow with adType 4, but splash reports never replace the event value, even for
        // PLAY.
        if (builder != null) {
            builder.setSspType(2);
            builder.setAdType(4);
            SplashConfigManager splashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(4, null);
            if (splashConfigManager != null) {
                ServerInfo serverInfo = splashConfigManager.getServerInfo();
                if (serverInfo != null) {
                    builder.setBidId(serverInfo.getBidId());
                    builder.setUserType(serverInfo.getUserType());
                    builder.setConfigId(serverInfo.getConfigId());
                }
            }
            postReport(builder);
        }
    }

    /**
     * 原生广告数据上报
     *
     * @param builder
     */
    public void reportNative(Builder builder) {
        if (builder != null) {
            builder.setSspType(2);
            builder.setAdType(5);
            // Unlike the other types, the native processor is looked up by the builder's block id
            // as well as type 5, so server info can differ per block.
            NativeConfigManager nativeConfigManager = (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(5, builder.getBlockId());
            if (nativeConfigManager != null) {
                ServerInfo serverInfo = nativeConfigManager.getServerInfo();
                if (serverInfo != null) {
                    builder.setBidId(serverInfo.getBidId());
                    builder.setUserType(serverInfo.getUserType());
                    builder.setConfigId(serverInfo.getConfigId());
                }
                if (EventType.PLAY.equals(builder.getEventType())) {
                    String readyPlatforms = nativeConfigManager.getReadyPlatforms();
                    builder.setEventValue(readyPlatforms);
                }
            }
            postReport(builder);
        }
    }

    /**
     * 上报信息
     *
     * @param builder
     */
    public void postReport(Builder builder) {
        // Builds the whole report body and posts it. Empty builder strings are mostly sent as
        // "-1", while identifier fields are left out. The builder must not be null. A
        // JSONException prints its stack trace and drops the report.
        JSONObject jsonObject = new JSONObject();

        try {

            // The provider id is always sent as the fixed string "1".
            jsonObject.put(KEY_PROVIDER_ID, "1");
            // TextUtils.isEmpty treats null and "" alike, so either one becomes "-1" in the body.
            jsonObject.put(KEY_BID_ID, TextUtils.isEmpty(builder.bidId) ? "-1" : builder.bidId);//bidId
            jsonObject.put(KEY_OUT_BID_ID, TextUtils.isEmpty(builder.outBidId) ? "-1" : builder.outBidId);
            jsonObject.put(KEY_DSP_ID, TextUtils.isEmpty(builder.dspId) ? "-1" : builder.dspId);
            jsonObject.put(KEY_AD_ID, TextUtils.isEmpty(builder.adId) ? "-1" : builder.adId);
            jsonObject.put(KEY_BLOCK_ID, TextUtils.isEmpty(builder.blockId) ? "-1" : builder.blockId);
            // The app key is the one stored by init.
            jsonObject.put(KEY_APP_KEY, TextUtils.isEmpty(appKey) ? "-1" : appKey);
            jsonObject.put(KEY_AD_TYPE, builder.adType);
            jsonObject.put(KEY_EVENT_TYPE, TextUtils.isEmpty(builder.eventType) ? "-1" : builder.eventType);
            jsonObject.put(KEY_BRAND, TextUtils.isEmpty(mBrand) ? "-1" : mBrand);
            jsonObject.put(KEY_MODEL, TextUtils.isEmpty(mModel) ? "-1" : mModel);
            // org.json removes a key when put is given null. An empty IMEI, IMSI, UUID, app
            // version, channel id or config id therefore leaves that key out of the body instead
            // of sending null.
            jsonObject.put(KEY_IMEI, TextUtils.isEmpty(mIMEI) ? null : mIMEI);
            jsonObject.put(KEY_IMSI, TextUtils.isEmpty(mIMSI) ? null : mIMSI);
            // Unlike brand and model, network type and operator are looked up on every report, so
            // they reflect the state at send time.
            jsonObject.put(KEY_NET_TYPE, SystemUtil.getNetworkType(mContext));
            jsonObject.put(KEY_OPERATOR, SystemUtil.getOperator(mContext));
            jsonObject.put(KEY_PLATFORM, PLATFORM_ANDROID);
            // Resolution is the first and second array elements joined by "*"; for example, 1080
            // and 1920 give "1080*1920". The array must have at least two elements.
            int[] resolution = SystemUtil.getResolution(mContext);
            jsonObject.put(KEY_RESOLUTION, resolution[0] + "*" + resolution[1]);
            jsonObject.put(KEY_UUID, TextUtils.isEmpty(mUUID) ? null : mUUID);
            jsonObject.put(KEY_APP_VERSION, TextUtils.isEmpty(mVersionName) ? null : mVersionName);
            // The SDK version is a fixed literal, not a value read at run time.
            jsonObject.put(KEY_SDK_VERSION, "3.11.0");
            // Numeric fields go out as they stand. Price defaults to 0; currency, chargeType,
            // pointX and pointY default to -1 unless set.
            jsonObject.put(KEY_PRICE, builder.price);
            jsonObject.put(KEY_CURRENCY, builder.currency);
            jsonObject.put(KEY_CHARGE_TYPE, builder.chargeType);
            jsonObject.put(KEY_DSP_VERSION, TextUtils.isEmpty(builder.dspVersion) ? "-1" : builder.dspVersion);
            jsonObject.put(KEY_SSP_TYPE, builder.sspType);
            jsonObject.put(KEY_CHANNEL_ID, TextUtils.isEmpty(mChannelId) ? null : mChannelId);
            jsonObject.put(KEY_ORIGINALITY_ID, TextUtils.isEmpty(builder.originalityId) ? "-1" : builder.originalityId);
            jsonObject.put(KEY_USED_TIME, builder.userTime);
            jsonObject.put(KEY_POINT_X, builder.pointX);
            jsonObject.put(KEY_POINT_Y, builder.pointY);

            // A session id on the builder wins; otherwise the process-wide session id from
            // ClientProperties is used.
            if (!TextUtils.isEmpty(builder.getSessionId())) {
                jsonObject.put(KEY_SESSION_ID, builder.getSessionId());
            } else {
                jsonObject.put(KEY_SESSION_ID, ClientProperties.getSessionId());
            }
            // eventSort is written only for PLAY, CLICK and "17"-prefixed events; for any other
            // type the key is absent. The counter is advanced before the rest of the body is
            // built, so a report dropped by a later JSONException still uses up its number.
            int eventSort;
            // eventType is read here without a null check, so it must be set on every builder.
            // Example: the first PLAY for adType 2 stores and sends 1 and the second sends 2,
            // while a CLICK for adType 2 keeps its own count starting at 1.
            if (builder.eventType.equals(EventType.PLAY)) {//广告播放
                if (playMap.containsKey(builder.adType)) {
                    eventSort = playMap.get(builder.adType);
                    eventSort = eventSort + 1;
                    playMap.put(builder.adType, eventSort);
                } else {
                    eventSort = 1;
                    playMap.put(builder.adType, eventSort);
                }
                jsonObject.put(KEY_EVENT_SORT, eventSort);
            } else if (builder.eventType.equals(EventType.CLICK)) {//广告点击
                if (clickMap.containsKey(builder.adType)) {
                    eventSort = clickMap.get(builder.adType);
                    eventSort = eventSort + 1;
                    clickMap.put(builder.adType, eventSort);
                } else {
                    eventSort = 1;
                    clickMap.put(builder.adType, eventSort);
                }
                jsonObject.put(KEY_EVENT_SORT, eventSort);
            } else if (builder.eventType.startsWith("17")) {//广告缓存就绪事件
                if (cacheReadyMap.containsKey(builder.adType)) {
                    eventSort = cacheReadyMap.get(builder.adType);
                    eventSort = eventSort + 1;
                    cacheReadyMap.put(builder.adType, eventSort);
                } else {
                    eventSort = 1;
                    cacheReadyMap.put(builder.adType, eventSort);
                }
                jsonObject.put(KEY_EVENT_SORT, eventSort);
            }

            // An INIT_SDK event with adType 0 always sends eventTime 0. The builder's default
            // adType is -1 and the typed report methods set other values, so this branch needs a
            // caller that sets adType 0 and calls postReport directly.
            if (EventType.INIT_SDK.equals(builder.getEventType()) && builder.getAdType() == 0) {
                jsonObject.put(KEY_EVENT_TIME, 0);
            } else if (builder.getEventTime() > 0) {
                jsonObject.put(KEY_EVENT_TIME, builder.getEventTime());
            } else {
                // Milliseconds since ClientProperties.getLandingTime(), narrowed to int. If the
                // landing time was 2500 ms ago, 2500 is sent.
                int startDiffTime = (int) (System.currentTimeMillis() - ClientProperties.getLandingTime());
                jsonObject.put(KEY_EVENT_TIME, startDiffTime);
            }
            // Seconds from the current time shifted by ClientProperties.sDraftTime. For example, a
            // sum of 12,345 ms becomes 12, because integer division drops the remainder.
            int clientTime = (int) ((System.currentTimeMillis() + ClientProperties.sDraftTime) / 1000);
            jsonObject.put(KEY_CLIENT_TIME, clientTime);
            // eventValue is whatever the typed report method or the caller set, or "-1" when it is
            // empty.
            jsonObject.put(KEY_EVENT_VALUE, TextUtils.isEmpty(builder.getEventValue()) ? "-1" : builder.getEventValue());
            // userType and configId usually come from ServerInfo through the typed report methods;
            // otherwise userType is 0 and configId is left out.
            jsonObject.put(KEY_USER_TYPE, builder.userType);
            jsonObject.put(KEY_CONFIG_ID, TextUtils.isEmpty(builder.configId) ? null : builder.getConfigId());
            // The path has no leading slash, so the URL is well formed only if STAT_HOST ends with
            // one.
            String url = ValretixAdsConfig.STAT_HOST + "adx/v1/reportAdx";
            String postData = jsonObject.toString();
            // Sending is handed to HttpHelper, which decides how and when the request runs.
            HttpHelper.getInstance().postReport(url, postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报到DSP平台
     *
     * @param url
     */
    public void reportToDsp(String url) {
        // Null or empty URLs are ignored. Any other URL is passed to HttpHelper as is, with none
        // of the JSON body that postReport builds.
        if (TextUtils.isEmpty(url)){
            return;
        }
        HttpHelper.getInstance().reportToDsp(url);
    }

    /**
     * Resets all three eventSort counters, so the next play, click or "17" event for each ad type
     * is numbered 1 again.
     */
    public void clearMap() {
        if (playMap != null) {
            playMap.clear();
        }
        if (clickMap != null) {
            clickMap.clear();
        }
        if (cacheReadyMap != null) {
            cacheReadyMap.clear();
        }
    }

    /**
     * 销毁SSP上报实例
     */
    public void onDestory() {
        // Only clears the static reference. This instance keeps its fields and counters, and the
        // next getInstance call creates a new instance that needs init before reporting.
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Mutable holder for one event's fields. Most setters return this for chaining, but
     * setAdSubType, setPointX, setPointY, setEventSort, setClientTime, setEventValue, setUserType
     * and setConfigId return void and must be separate statements. The typed report methods change
     * a builder in place, so a reused builder carries their values into the next report.
     */
    public static class Builder {
        private int providerId = -1;
        private String bidId;
        private String outBidId;//外部bidId
        private String dspId;
        private String adId;
        private String blockId;
        /**
         * Stays -1 until a typed report method or the caller sets it. postReport uses it as the
         * counter key, so reports sent straight through postReport without it are counted under
         * -1.
         */
        private int adType = -1;
        private int adSubType;
        private String eventType;
        private String brand;
        private String model;
        private String imei;
        private String imsi;
        private int netType = -1;
        private int operator = -1;
        private int platform = -1;
        private String resolution;
        private String uuid;
        private String appVersion;
        private String sdkVersion;
        private float price;
        private int currency = -1;
        private int chargeType = -1;
        private String dspVersion;
        /**
         * The typed report methods always set this to 2.
         */
        private int sspType = -1;
        private String chanenelId;
        private String originalityId;
        /**
         * Sent under the usedTime key.
         */
        private int userTime;
        /**
         * -1 means no touch position was set, and it is sent as is.
         */
        private int pointX = -1;
        private int pointY = -1;
        private String sessionId;
        private int eventSort = 0;
        /**
         * Only positive values are sent as given; 0 makes postReport compute the time since
         * landing instead.
         */
        private int eventTime = 0;
        private int clientTime = 0;
        private String eventValue;
        private int userType;
        private String appKey;
        private String configId;

        public int getProviderId() {
            return providerId;
        }

        public Builder setProviderId(int providerId) {
            this.providerId = providerId;
            return this;
        }

        public String getBidId() {
            return bidId;
        }

        public Builder setBidId(String bidId) {
            this.bidId = bidId;
            return this;
        }

        public String getOutBidId() {
            return outBidId;
        }

        public Builder setOutBidId(String outBidId) {
            this.outBidId = outBidId;
            return this;
        }

        public String getDspId() {
            return dspId;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public String getAdId() {
            return adId;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public String getBlockId() {
            return blockId;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }


        public String getAppKey() {
            return appKey;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public int getAdType() {
            return adType;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public String getEventType() {
            return eventType;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public String getBrand() {
            return brand;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public String getModel() {
            return model;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public String getImei() {
            return imei;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public String getImsi() {
            return imsi;
        }

        public Builder setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public int getNetType() {
            return netType;
        }

        public Builder setNetType(int netType) {
            this.netType = netType;
            return this;
        }

        public int getOperator() {
            return operator;
        }

        public Builder setOperator(int operator) {
            this.operator = operator;
            return this;
        }

        public int getPlatform() {
            return platform;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public String getResolution() {
            return resolution;
        }

        public Builder setResolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public String getUuid() {
            return uuid;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public float getPrice() {
            return price;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public int getCurrency() {
            return currency;
        }

        public Builder setCurrency(int currency) {
            this.currency = currency;
            return this;
        }

        public int getChargeType() {
            return chargeType;
        }

        public Builder setChargeType(int chargeType) {
            this.chargeType = chargeType;
            return this;
        }

        public String getDspVersion() {
            return dspVersion;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public int getSspType() {
            return sspType;
        }

        public Builder setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public String getChanenelId() {
            return chanenelId;
        }

        public Builder setChanenelId(String chanenelId) {
            this.chanenelId = chanenelId;
            return this;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public Builder setOriginalityId(String originalityId) {
            this.originalityId = originalityId;
            return this;
        }

        public int getAdSubType() {
            return adSubType;
        }

        public void setAdSubType(int adSubType) {
            this.adSubType = adSubType;
        }

        public int getUserTime() {
            return userTime;
        }

        public Builder setUserTime(int userTime) {
            this.userTime = userTime;
            return this;
        }


        public int getPointX() {
            return pointX;
        }

        public void setPointX(int pointX) {
            this.pointX = pointX;
        }

        public int getPointY() {
            return pointY;
        }

        public void setPointY(int pointY) {
            this.pointY = pointY;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public int getEventSort() {
            return eventSort;
        }

        public void setEventSort(int eventSort) {
            this.eventSort = eventSort;
        }

        public int getEventTime() {
            return eventTime;
        }

        public Builder setEventTime(int eventTime) {
            this.eventTime = eventTime;
            return this;
        }


        public int getClientTime() {
            return clientTime;
        }

        public void setClientTime(int clientTime) {
            this.clientTime = clientTime;
        }

        public String getEventValue() {
            return eventValue;
        }

        public void setEventValue(String eventValue) {
            this.eventValue = eventValue;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getConfigId() {
            return configId;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 监测点事件
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 监测事件
     */
    public static class EventType {
        /**
         * Codes are compared as strings, so leading zeros matter: "05" matches PLAY but "5" does
         * not.
         */
        public static final String REQUEST_CONFIG = "01";//请求广告配置信息
        public static final String CONFIG_READY = "02";//广告配置信息成功返回
        public static final String CACHE_START = "03";//开始缓存第三方资源
        public static final String CACHE_READY = "04";//缓存就绪事件
        public static final String PLAY = "05";//资源播放事件
        public static final String CLICK = "06";//资源点击事件
        public static final String CLOSE = "07";//资源关闭事件
        public static final String REWARD = "08";//奖励反馈事件
        public static final String REPLAY = "09";//变更视频状态事件
        public static final String JUMP_APP_BROWSER = "10";//跳转到浏览器
        public static final String JUMP_INTE_BROWSER = "11";//跳转到内部浏览器
        public static final String JUMP_MARKET = "12";//跳转到应用市场
        public static final String INIT_SDK = "15";//SDK初始化完成事件
        public static final String SDK_SHOW = "14";//SDK广告能力展示(代码显示)
        public static final String SKIP = "16";//广告跳过事件
        public static final String EXIT = "18";//退出APP事件
        /**
         * These codes share the "17" prefix that postReport uses to pick the cache-ready counter,
         * so any new code starting with "17" is counted with them.
         */
        public static final String NORMAL = "1700";//正常状态
        public static final String PARAM_ERROR = "1701";//初始化参数或加载接口传进来的参数有误
        public static final String NO_PLATFORM = "1702";//无可用广告平台
        public static final String NETWORK_ERROR = "1703";//网络异常
        public static final String IMPRESSION_UPPER = "1704";//用户级展示量达上限
        public static final String RANDOM_FAILED = "1705";//播放概率次数已用完了
        public static final String ADVERTISER_IMPRESSION_UPPER = "1706";//广告主预算到达上限
        //应用市场
        public static final String DOWNLOAD_APP = "41";//下载app
        public static final String DOWNLOAD_APP_SUCCESS = "42";//下载app成功
        public static final String INSTALL_APP = "43";//安装app
        public static final String INSTALL_APP_SUCCESS = "44";//安装app成功
    }

}
