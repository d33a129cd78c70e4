/*
 * Builds a minimal API body from the common parameters plus a "request" object that holds only a
 * fresh date-based requestID.
 */
package com.dorrarex.SDK;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SimpleRequest extends BaseRequest {
	SimpleRequest() {

	}

	/**
	 * The callback argument is not used, and each call creates a new ID.
	 */
	@Override
	public JSONObject buildRequest(ApiClient apiClient, ApiCallback callback) {
		JSONObject json = apiClient.buildCommonParams();
		JSONObject request = new JSONObject();
		try {
			request.putOpt("requestID", AdUtils2.createIdFromDate(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.putOpt("request", request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
