package com.jalnotra.obj;

import java.util.HashMap;

/**
 * The fields of an ad request. Values are kept as given and read back as text for the query;
 * names that callers use for the same field share one value.
 */
public class AdRequest {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    private String get(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getAppId() {
        return get("appId");
    }

    public void setAppId(Object value) {
        values.put("appId", value);
    }

    public String getAdCount() {
        return get("adCount");
    }

    public void setAdCount(Object value) {
        values.put("adCount", value);
    }

    public String getAdType() {
        return get("adType");
    }

    public void setAdType(Object value) {
        values.put("adType", value);
    }

    public String getTestMode() {
        return get("testMode");
    }

    public void setTestMode(Object value) {
        values.put("testMode", value);
    }

    public String getPreload() {
        return get("preload");
    }

    public void setPreload(Object value) {
        values.put("preload", value);
    }

    public String getRetryCount() {
        return get("retryCount");
    }

    public void setRetryCount(Object value) {
        values.put("retryCount", value);
    }

    public String getSdkVersion() {
        return get("sdkVersion");
    }

    public void setSdkVersion(Object value) {
        values.put("sdkVersion", value);
    }

    public String getDeviceId() {
        return get("deviceId");
    }

    public void setDeviceId(Object value) {
        values.put("deviceId", value);
    }

    public String getAppName() {
        return get("appName");
    }

    public void setAppName(Object value) {
        values.put("appName", value);
    }

    public String getAppVersion() {
        return get("appVersion");
    }

    public void setAppVersion(Object value) {
        values.put("appVersion", value);
    }

    public String getOsVersion() {
        return get("osVersion");
    }

    public void setOsVersion(Object value) {
        values.put("osVersion", value);
    }

    public String getDeviceModel() {
        return get("deviceModel");
    }

    public void setDeviceModel(Object value) {
        values.put("deviceModel", value);
    }

    public String getTerminalInfo() {
        return get("deviceModel");
    }

    public String getSource() {
        return get("source");
    }

    public void setSource(Object value) {
        values.put("source", value);
    }

    public String getNetworkType() {
        return get("networkType");
    }

    public void setNetworkType(Object value) {
        values.put("networkType", value);
    }

    public String getAdPosition() {
        return get("adPosition");
    }

    public void setAdPosition(Object value) {
        values.put("adPosition", value);
    }

    public String getAdSize() {
        return get("adSize");
    }

    public void setAdSize(Object value) {
        values.put("adSize", value);
    }

    public void setWidth(Object value) {
        values.put("width", value);
    }

    public void setHeight(Object value) {
        values.put("height", value);
    }

    public void setDisplayWidth(Object value) {
        values.put("displayWidth", value);
    }

    public void setDisplayHeight(Object value) {
        values.put("displayHeight", value);
    }

    public String getScreenSize() {
        return get("screenSize");
    }

    public void setScreenSize(Object value) {
        values.put("screenSize", value);
    }

    public String getImsi() {
        return get("imsi");
    }

    public void setImsi(Object value) {
        values.put("imsi", value);
    }

    public String getChannel() {
        return get("channel");
    }

    public void setChannel(Object value) {
        values.put("channel", value);
    }

    public String getChannelId() {
        return get("channel");
    }

    public String getDeviceBrand() {
        return get("deviceBrand");
    }

    public void setDeviceBrand(Object value) {
        values.put("deviceBrand", value);
    }

    public String getDensity() {
        return get("density");
    }

    public void setDensity(Object value) {
        values.put("density", value);
    }

    public String getDeny() {
        return get("density");
    }

    public String getHtml5() {
        return get("html5");
    }

    public void setHtml5(Object value) {
        values.put("html5", value);
    }

    public String getHtmlSupport() {
        return get("html5");
    }

    public void setHtmlSupport(Object value) {
        values.put("html5", value);
    }

    public String getUserAgent() {
        return get("userAgent");
    }

    public void setUserAgent(Object value) {
        values.put("userAgent", value);
    }

    public void setIp(Object value) {
        values.put("ip", value);
    }

    public String getLanguage() {
        return get("language");
    }

    public void setLanguage(Object value) {
        values.put("language", value);
    }

    public String getBattery() {
        return get("battery");
    }

    public void setBattery(Object value) {
        values.put("battery", value);
    }

    public String getBatteryLevel() {
        return get("battery");
    }

    public void setBatteryLevel(Object value) {
        values.put("battery", value);
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(Object value) {
        values.put("token", value);
    }

    public String getPositionId() {
        return get("positionId");
    }

    public void setPositionId(Object value) {
        values.put("positionId", value);
    }

    public String getSystemType() {
        return get("systemType");
    }

    public void setSystemType(Object value) {
        values.put("systemType", value);
    }

    public String getOsType() {
        return get("systemType");
    }

    public void setOsType(Object value) {
        values.put("systemType", value);
    }

    public String getSdkType() {
        return get("sdkType");
    }

    public void setSdkType(Object value) {
        values.put("sdkType", value);
    }

    public String getServiceProvider() {
        return get("serviceProvider");
    }

    public void setServiceProvider(Object value) {
        values.put("serviceProvider", value);
    }

    public void setOperator(Object value) {
        values.put("serviceProvider", value);
    }

    public String getAndroidId() {
        return get("androidId");
    }

    public void setAndroidId(Object value) {
        values.put("androidId", value);
    }

    public String getRouteType() {
        return get("routeType");
    }

    public void setRouteType(Object value) {
        values.put("routeType", value);
    }

    public String getLatitude() {
        return get("latitude");
    }

    public void setLatitude(Object value) {
        values.put("latitude", value);
    }

    public String getLongitude() {
        return get("longitude");
    }

    public void setLongitude(Object value) {
        values.put("longitude", value);
    }

    public String getDeviceType() {
        return get("deviceType");
    }

    public void setDeviceType(Object value) {
        values.put("deviceType", value);
    }

    public String getUdid() {
        return get("udid");
    }

    public void setUdid(Object value) {
        values.put("udid", value);
    }

    public String getUuid() {
        return get("udid");
    }

    public void setUuid(Object value) {
        values.put("udid", value);
    }

    public String getResolution() {
        return get("resolution");
    }

    public void setResolution(Object value) {
        values.put("resolution", value);
    }

    public String getInstalledPackages() {
        return get("installedPackages");
    }

    public void setInstalledPackages(Object value) {
        values.put("installedPackages", value);
    }

    public void setCarrierName(Object value) {
        values.put("carrierName", value);
    }

    public String getOperatorName() {
        return get("carrierName");
    }

    public void setOperatorName(Object value) {
        values.put("carrierName", value);
    }

    public void setCarrierCode(Object value) {
        values.put("carrierCode", value);
    }

    public String getOperatorCode() {
        return get("carrierCode");
    }

    public void setOperatorCode(Object value) {
        values.put("carrierCode", value);
    }

    public void setOrientationInfo(Object value) {
        values.put("orientationInfo", value);
    }

    public String getTime() {
        return get("time");
    }

    public void setTime(Object value) {
        values.put("time", value);
    }

    public String getRequestTime() {
        return get("time");
    }

    public void setRequestTime(Object value) {
        values.put("time", value);
    }

    public void setDeviceSerial(Object value) {
        values.put("deviceSerial", value);
    }

    public String getBundleId() {
        return get("bundleId");
    }

    public void setBundleId(Object value) {
        values.put("bundleId", value);
    }

    public String getPackageName() {
        return get("bundleId");
    }

    public void setPackageName(Object value) {
        values.put("bundleId", value);
    }

    public String getMac() {
        return get("mac");
    }

    public void setMac(Object value) {
        values.put("mac", value);
    }

    public void setMacAddress(Object value) {
        values.put("mac", value);
    }

    public void setClientType(Object value) {
        values.put("clientType", value);
    }

    public void setDisplayType(Object value) {
        values.put("displayType", value);
    }

    public void setOrientation(Object value) {
        values.put("orientation", value);
    }

    public String getRotation() {
        return get("orientation");
    }

    public void setAdWidth(Object value) {
        values.put("adWidth", value);
    }

    public void setAdHeight(Object value) {
        values.put("adHeight", value);
    }

    public void setWindowWidth(Object value) {
        values.put("windowWidth", value);
    }

    public void setWindowHeight(Object value) {
        values.put("windowHeight", value);
    }

    public void setAdvertisingId(Object value) {
        values.put("advertisingId", value);
    }

    public void setUserAgentName(Object value) {
        values.put("userAgentName", value);
    }

    public String getDuValue() {
        return get("duValue");
    }

    public String getDuration() {
        return get("duValue");
    }

    public String getGdValue() {
        return get("gdValue");
    }

    public String getGender() {
        return get("gdValue");
    }

    public String getBlacklist() {
        return get("blacklist");
    }

    public String getClientVersion() {
        return get("clientVersion");
    }
}
