/*
 * Builds the body of a splash impression report: the client's common params plus a request object.
 * That object holds requestID and UDID and, when a campaign is set, the campaign's ids and play
 * count. buildRequest also hands the serialized body to the callback and casts it to
 * ExposeCallback to do so.
 */
package com.dorrarex.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏 上报播放事件 token
 */
 public class SplashImpressionRequest extends BaseRequest {

    private volatile AdItem campaign;

    private String preloadRequestId;

    private String requestId;




    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        JSONObject commonParams = client.buildCommonParams();
        JSONObject postparams = new JSONObject();
        try {
            // A null requestId falls back to an id made from the current date.
            postparams.putOpt("requestID", requestId != null ? requestId : AdUtils2.createIdFromDate(new Date()));
            postparams.putOpt("UDID", client.getAccessToken());
            if (campaign != null) {
                JSONObject splashAdObject = new JSONObject();
                splashAdObject.put("campaignID", campaign.getCampaignId());
                splashAdObject.put("creativeID", campaign.getCreativeId());
                splashAdObject.put("playCount",campaign.getPlayCount());

                if (preloadRequestId != null) {
                    splashAdObject.put("preloadRequestID", preloadRequestId);

                }

                postparams.put("splasherAd", splashAdObject);
            }
        } catch (Exception ex) {
            // A failure here reports onError(null) to the callback, yet the method carries on and
            // returns the common params with whatever was already added.
            if (callback != null) {
                callback.onError(null);
            }
            ex.printStackTrace();
        }

        try {
            commonParams.putOpt("request", postparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonParams.put("requestType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((SplashExposeHandler.ExposeCallback) callback).setRequestId(commonParams.toString());
        // The string handed to the callback on the line above still contains requestType 1; only
        // the returned object drops it.
        commonParams.remove("requestType");
        return commonParams;
    }

    public SplashImpressionRequest(AdItem campaign, String preloadRequestId, String requestId) {
        super();
        this.campaign = campaign;
        this.requestId = requestId;
        this.preloadRequestId = preloadRequestId;
    }

}
