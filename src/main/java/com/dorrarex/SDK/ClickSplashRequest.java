/*
 * Builds the click-report body from the common API parameters plus a "request" object. That object
 * holds a request ID, the access token as UDID and, when the ad has positive campaign and creative
 * IDs, a "splasherAd" block with the play details.
 */
package com.dorrarex.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ClickSplashRequest extends BaseRequest {

	AdItem adItem;
	String playId;
	String requestId;
	public ClickSplashRequest(AdItem adItem , String playId,String requestId) {
		this.adItem = adItem;
		this.playId = playId;
		this.requestId = requestId;
	}

	@Override
	public JSONObject buildRequest(ApiClient apiClient, ApiCallback callback) {
		JSONObject json = apiClient.buildCommonParams();
		JSONObject request = new JSONObject();

		try {
			String id = requestId;
			// A requestId supplied by the caller is kept as it is; only a null one is replaced by
			// a date-based ID.
			if (id == null)
				id = AdUtils2.createIdFromDate(new Date());
			request.putOpt("requestID", id);
			request.putOpt("UDID", apiClient.getAccessToken());

			if (adItem != null && adItem.getCampaignId() > 0 && adItem.getCreativeId() > 0) {
				JSONObject jsonServer = new JSONObject();
				jsonServer.put("campaignID", adItem.getCampaignId());
				jsonServer.put("creativeID", adItem.getCreativeId());
				jsonServer.put("playcount", adItem.getPlayCount());
				jsonServer.put("playid", playId);

				request.put("splasherAd", jsonServer);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			json.putOpt("request", request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// requestType 3 appears only in the text handed to the callback's setResponse and is
			// removed before the object is returned. The callback must be a ClickSplashCallback,
			// or the cast throws.
			json.put("requestType", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ClickSplashManager.ClickSplashCallback) callback).setResponse(json.toString());
		json.remove("requestType");
		return json;
	}

}
