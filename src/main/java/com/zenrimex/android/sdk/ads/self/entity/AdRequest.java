package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条上报（展示、点击等）的内容
 */
public class AdRequest {
    private final JSONObject json = new JSONObject();

    public AdRequest(String requestId, String responseId, String bidId, String impressionId,
                     int event, int adType, int sspId, int count, String extra,
                     String campaignId, String creativeId, String clickUrl, String downX, String downY,
                     long startTime, long endTime, int width, int height, String trackingData) throws JSONException {
        json.put("requestId", requestId);
        json.put("responseId", responseId);
        json.put("bidId", bidId);
        json.put("impId", impressionId);
        json.put("event", event);
        json.put("adType", adType);
        json.put("sspId", sspId);
        json.put("count", count);
        json.put("extra", extra);
        json.put("campaignId", campaignId);
        json.put("creativeId", creativeId);
        json.put("clickUrl", clickUrl);
        json.put("downX", downX);
        json.put("downY", downY);
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("width", width);
        json.put("height", height);
        json.put("tracking", trackingData);
    }

    public JSONObject toJson() {
        return json;
    }
}
