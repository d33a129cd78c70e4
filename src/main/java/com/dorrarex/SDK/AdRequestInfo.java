/*
 * Holds the ad request parameters and the app and device values sent with a request as plain
 * fields with getters and setters, with no logic of its own. AdInfoManager shares one instance
 * across the process, so every caller reads and writes the same fields. Setters store the given
 * reference, so a JSONObject or Location passed in stays shared with the caller, and later changes
 * to it show through the getters.
 */
package com.dorrarex.SDK;

import android.location.Location;

import org.json.JSONObject;

public class AdRequestInfo {
    /**
     * Starts false; it changes only through setEnabled.
     */
    private boolean enabled = false;
    /**
     * -1 is the value getState returns before any setState call.
     */
    private int state = -1;
    private int width;
    /**
     * Public, and no setter in this class writes it, so callers assign the field directly;
     * getTimestamp reads the same field and gives 0 until then.
     */
    public long timestamp;
    private String clickUrl;
    private String impressionUrl;
    private String campaignId;
    private String creativeId;
    private String slotId;
    private String appVersion;
    private String deviceId;
    private String requestId;
    private String osVersion;
    private String networkType;
    private String carrier;
    private String model;
    private String brand;
    private String endCardUrl;
    private String adType;
    /**
     * Kept as Number, so it can hold an integer or a floating value, and the reader picks the
     * conversion.
     */
    private Number rate;
    /**
     * Stored by reference through setExtras, so edits the caller makes to the same JSONObject
     * afterwards are visible here.
     */
    private JSONObject extras;
    private JSONObject config;
    private Location location;

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Like most setters here, this locks on the object; the getters take no lock, so a read never
     * waits for a write in progress.
     */
    public synchronized void setWidth(int width) {
        this.width = width;
    }

    /**
     * Unlike most setters, this one takes no lock, as with setEnabled, setState and the three URL
     * setters.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public synchronized void setRate(Number rate) {
        this.rate = rate;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setState(int state) {
        this.state = state;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public synchronized void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public synchronized void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrier() {
        return carrier;
    }

    public synchronized void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public synchronized void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public synchronized void setAdType(String adType) {
        this.adType = adType;
    }

    public JSONObject getConfig() {
        return config;
    }

    public synchronized void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public Number getRate() {
        return rate;
    }

    public synchronized void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getAdType() {
        return adType;
    }

    public synchronized void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getSlotId() {
        return slotId;
    }

    public synchronized void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setImpressionUrl(String url) {
        this.impressionUrl = url;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setClickUrl(String url) {
        this.clickUrl = url;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getState() {
        return state;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Overrides of the app and device values sent with requests; unset (null, 0 or a volume of -1)
     * means the device's own value is read.
     */
    private String appId;
    private String appName;
    private String bundle;
    private String make;
    private long diskSize;
    private JSONObject screen;
    private JSONObject cellInfo;
    /**
     * Boxed so it has three states, with null kept apart from an explicit false.
     */
    private Boolean sound;
    private int volume = -1;
    private Number network;
    private String imei;
    private String imsi;
    private String mac;
    private String androidId;
    private String osName;
    private String timeZone;
    private String mc;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getBundle() {
        return bundle;
    }

    public String getMake() {
        return make;
    }

    public long getDiskSize() {
        return diskSize;
    }

    public JSONObject getScreen() {
        return screen;
    }

    public JSONObject getCellInfo() {
        return cellInfo;
    }

    public Boolean getSound() {
        return sound;
    }

    public int getVolume() {
        return volume;
    }

    public Number getNetwork() {
        return network;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getOsName() {
        return osName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getMc() {
        return mc;
    }
}
