package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * One prepared request: its name, final URL, method and body, and the callback for its result.
 */
class ApiRequest {
    private final String name;
    private final String url;
    private final String method;
    private final JSONObject body;
    private final ApiCallback callback;

    ApiRequest(String name, String url, String method, JSONObject body, ApiCallback callback) {
        this.name = name;
        this.url = url;
        this.method = method;
        this.body = body;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getBody() {
        return body;
    }

    public ApiCallback getCallback() {
        return callback;
    }
}
