package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Body of one request. A null body makes the request a GET of its URL.
 */
public abstract class BaseRequest {
    public abstract JSONObject buildRequest(ApiClient client, ApiCallback callback);
}
