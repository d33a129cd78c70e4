package com.dorrarex.SDK;

import org.json.JSONObject;

/**
 * Result of one API request. onResponse is what NetworkTask calls: no error means success.
 */
public interface ApiCallback {
    void onSuccess(JSONObject json);

    void onError(Error error);

    default void onResponse(ResponseHeaders headers, JSONObject json, Error error) {
        if (error == null) {
            onSuccess(json);
        } else {
            onError(error);
        }
    }
}
