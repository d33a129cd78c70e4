/*
 * Holds speed and lazy-loading controls read from JSON: the two switches travel as integers where
 * only 1 means enabled, and the two durations are plain ints. decode and encode mirror each other
 * over the same four keys, so a flag set true encodes as 1 and decodes back as true.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfo extends BaseModel {
    /**
     * 是否启用最低展现速度控制
     * 0 不控制
     * 1 控制
     */
    private static final String KEY_LIMIT_MINIMUM_SPEED = "limit_minimum_speed";
    /**
     * 广告从request到show的最小时间
     */
    private static final String KEY_MINIMUM_SPEED = "minimum_speed";
    /**
     * 是否启用延迟加载
     * 0 不控制
     * 1 控制
     */
    private static final String KEY_LAZY_LOADING = "lazy_loading";
    /**
     * 延时加载的时长
     */
    private static final String KEY_LAZY_LOADING_TIME = "lazy_loading_time";

    /**
     * True only when limit_minimum_speed decoded to exactly 1; 0, 2 or a missing key all give
     * false.
     */
    private boolean isLimitMiniSpeed;
    private int miniSpeed;
    private boolean isLazyLoading;
    private int lazyLoadingTime;

    public ExtraInfo(){
    }

    public boolean isLimitMiniSpeed() {
        return isLimitMiniSpeed;
    }

    public void setLimitMiniSpeed(boolean limitMiniSpeed) {
        isLimitMiniSpeed = limitMiniSpeed;
    }

    public int getMiniSpeed() {
        return miniSpeed;
    }

    public void setMiniSpeed(int miniSpeed) {
        this.miniSpeed = miniSpeed;
    }

    public boolean isLazyLoading() {
        return isLazyLoading;
    }

    public void setLazyLoading(boolean lazyLoading) {
        isLazyLoading = lazyLoading;
    }

    public int getLazyLoadingTime() {
        return lazyLoadingTime;
    }

    public void setLazyLoadingTime(int lazyLoadingTime) {
        this.lazyLoadingTime = lazyLoadingTime;
    }

    @Override
    public void decode(JSONObject data) {
        // A null or empty object leaves every field at its prior value instead of resetting it; in
        // a non-empty object any absent key becomes 0 or false through optInt's default.
        if (data != null && data.length() > 0) {
            isLimitMiniSpeed = data.optInt(KEY_LIMIT_MINIMUM_SPEED) == 1;
            miniSpeed = data.optInt(KEY_MINIMUM_SPEED);
            // For example {"lazy_loading":1,"lazy_loading_time":500} gives isLazyLoading true and
            // lazyLoadingTime 500, while lazy_loading of 0 or a missing key gives false.
            isLazyLoading = data.optInt(KEY_LAZY_LOADING) == 1;
            lazyLoadingTime = data.optInt(KEY_LAZY_LOADING_TIME);
        }
    }

    @Override
    public JSONObject encode(Object data) {
        JSONObject encodeData = new JSONObject();
        try {
            // Flags go back out as 1 or 0, the integer form decode expects.
            encodeData.put(KEY_LIMIT_MINIMUM_SPEED, isLimitMiniSpeed ? 1 : 0);
            encodeData.put(KEY_MINIMUM_SPEED, miniSpeed);
            encodeData.put(KEY_LAZY_LOADING, isLazyLoading ? 1 : 0);
            encodeData.put(KEY_LAZY_LOADING_TIME, lazyLoadingTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "ExtraInfo{" +
                "isLimitMiniSpeed=" + isLimitMiniSpeed +
                ", miniSpeed=" + miniSpeed +
                ", isLazyLoading=" + isLazyLoading +
                ", lazyLoadingTime=" + lazyLoadingTime +
                '}';
    }
}
