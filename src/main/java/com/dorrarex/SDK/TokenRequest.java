/*
 * Request body taken from a stored JSON object. For type 0 it adds a token computed by
 * AdUtils2.md5Joined from the imei, imsi, mac and requestID fields.
 */
package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends BaseRequest {

    JSONObject request;
    int type;

    TokenRequest(JSONObject request,int type) {
        this.request = request;
        this.type = type;
    }

    @Override
    public JSONObject buildRequest(ApiClient apiClient, ApiCallback callback) {

        // jo is the same object as request, so the token is written into the stored request. A
        // missing field calls onError(null), and the object is still returned without a token.
        JSONObject jo = request;
        try {


            if(type == 0) {
                jo.put("token", AdUtils2.md5Joined(
                        request.getString("imei"),
                        request.getString("imsi"),
                        request.getString("mac"),
                        request.getString("requestID"))
                );
            }

        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(null);
            }
            e.printStackTrace();
        }
        return jo;
    }
}
