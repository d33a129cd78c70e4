package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Body of one request. A null body makes the request a GET of its URL.
 */
public abstract class BaseRequest {
    public abstract JSONObject buildRequest(ApiClient client, ApiCallback callback);

    /**
     * The common params with the given "request" object, to which a requestID and the UDID are
     * added.
     */
    static JSONObject withRequest(ApiClient client, JSONObject request) {
        JSONObject params = client.buildCommonParams();
        try {
            request.put("requestID", AdUtils2.createIdFromDate(new Date()));
            request.put("UDID", client.getAccessToken());
            params.put("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
