/*
 * Request whose buildRequest returns null, so no JSON body is built.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

public class EmptyRequest extends BaseRequest {
    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        return null;
    }
}
