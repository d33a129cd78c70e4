/*
 * Builds the splash preload request: the client's common params plus a request object. The request
 * object holds a date-based requestID and the access token as UDID. It carries the previous splash
 * item as splasherAd only when that item has a positive campaign id and end time.
 */
package com.dorrarex.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PreloadSplashAdRequest extends BaseRequest {
    private AdItem splashItem;

    PreloadSplashAdRequest(AdItem splashItem) {
        super();
        this.splashItem = splashItem;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        JSONObject params = client.buildCommonParams();
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.putOpt("requestID", AdUtils2.createIdFromDate(new Date()));
            requestObject.putOpt("UDID", client.getAccessToken());
            if (splashItem != null && splashItem.getCampaignId() > 0
                    && splashItem.getEndTime() > 0) {
                requestObject.put("splasherAd", new JSONObject(splashItem.toJsonString()));
            }
            // lastCampaignId goes onto the outer params and needs only a positive campaign id, so
            // an item with end time 0 still reports it.
            if (splashItem != null) {
                long lastCid = splashItem.getCampaignId();
                if (lastCid > 0) {
                    try {
                        params.put("lastCampaignId", lastCid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An exception here skips the remaining fields, but the request object built so far is
            // still attached and the params are returned.
            e.printStackTrace();
        }
        try {
            params.putOpt("request", requestObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String toString() {
        return "PreloadSplashADRequestItem{" +
                "item=" + splashItem +
                '}';
    }
}
