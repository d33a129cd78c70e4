/*
 * Holds app-wide settings decoded from a JSON object: an app key, allowed network type, life
 * cycle, view and template switches and a template URL. decode reads each setting by its key and
 * encode writes them back, but the two sides differ in places: timeStamp is neither read nor
 * written, isShowView travels as 1/0 while isUseTemplate travels as a JSON boolean, and toString
 * leaves out isShowView, viewDelay and timeStamp. A timeStamp value can only come in through its
 * setter.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig extends BaseModel {
    /**
     * Outer key names; neither is used by decode or encode in this class.
     */
    public static final String KEY_GLOBAL_CONFIG = "globalConfig";
    public static final String KEY_TIME_STAMP = "timeStamp";

    public static final String KEY_APPKEY = "appkey";
    public static final String KEY_SUPPORT_NETWORK_TYPE = "supportNetworkType";
    public static final String KEY_LIFE_CYCLE = "lifeCycle";
    public static final String KEY_IS_SHOW_VIEW = "isShowView";
    public static final String KEY_VIEW_DELAY = "viewDelay";
    public static final String KEY_IS_USE_TEMPLATE = "isUseTemplate";
    public static final String KEY_TEMPLATE_SHOW_TIME = "templateShowTime";
    public static final String KEY_TEMPLATE_URL = "templateUrl";

    /**
     * Named values for supportNetworkType; decode stores whatever integer arrives without checking
     * it against these, and a missing key gives 0, which equals NETWORKTYPE_ONLY_WIFI.
     */
    public static final int NETWORKTYPE_ONLY_WIFI = 0;
    public static final int NETWORKTYPE_ALL = 1;

    private String appkey;
    private int supportNetworkType;
    private long lifeCycle;
    private boolean isShowView;
    private long viewDelay;
    private boolean isUseTemplate;
    private int templateShowTime;
    private String templateUrl;
    /**
     * Set only through setTimeStamp; decode and encode never touch it.
     */
    private long timeStamp;

    public GlobalConfig() {
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isShowView() {
        return isShowView;
    }

    public void setShowView(boolean showView) {
        isShowView = showView;
    }

    public long getViewDelay() {
        return viewDelay;
    }

    public void setViewDelay(long viewDelay) {
        this.viewDelay = viewDelay;
    }

    public boolean isUseTemplate() {
        return isUseTemplate;
    }

    public void setUseTemplate(boolean useTemplate) {
        isUseTemplate = useTemplate;
    }

    public int getTemplateShowTime() {
        return templateShowTime;
    }

    public void setTemplateShowTime(int templateShowTime) {
        this.templateShowTime = templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    @Override
    public void decode(JSONObject data) {
        // data must be non-null: this decode has no null check, so a null argument throws
        // NullPointerException on this first read.
        appkey = data.optString(KEY_APPKEY);
        supportNetworkType = data.optInt(KEY_SUPPORT_NETWORK_TYPE);
        lifeCycle = data.optLong(KEY_LIFE_CYCLE);
        // isShowView is a 1/0 integer flag, but isUseTemplate two lines down is read with
        // optBoolean, which takes true/false or the strings "true"/"false", so a value of 1 there
        // reads as false.
        isShowView = data.optInt(KEY_IS_SHOW_VIEW) == 1;
        // Read through optInt and widened into the long field; encode writes it back as a long.
        viewDelay = data.optInt(KEY_VIEW_DELAY);
        isUseTemplate = data.optBoolean(KEY_IS_USE_TEMPLATE);
        templateShowTime = data.optInt(KEY_TEMPLATE_SHOW_TIME);
        templateUrl = data.optString(KEY_TEMPLATE_URL);
    }

    @Override
    public JSONObject encode(Object data) {
        JSONObject encodeData = new JSONObject();
        try {
            encodeData.put(KEY_APPKEY, appkey);
            encodeData.put(KEY_SUPPORT_NETWORK_TYPE, supportNetworkType);
            encodeData.put(KEY_LIFE_CYCLE, lifeCycle);
            encodeData.put(KEY_IS_SHOW_VIEW, isShowView ? 1 : 0);
            encodeData.put(KEY_VIEW_DELAY, viewDelay);
            // Written as a JSON boolean to match the optBoolean read in decode, whereas isShowView
            // above is written as 1 or 0.
            encodeData.put(KEY_IS_USE_TEMPLATE, isUseTemplate);
            encodeData.put(KEY_TEMPLATE_SHOW_TIME, templateShowTime);
            encodeData.put(KEY_TEMPLATE_URL, templateUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "GlobalConfig{" +
                "appkey='" + appkey + '\'' +
                ", supportNetworkType=" + supportNetworkType +
                ", lifeCycle=" + lifeCycle +
                ", isUseTemplate=" + isUseTemplate +
                ", templateShowTime=" + templateShowTime +
                ", templateUrl=" + templateUrl +
                '}';
    }
}
