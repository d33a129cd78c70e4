/*
 * Carries a URL and an optional fallback; buildRequest builds no request body and returns null,
 * only handing the URL to a TrackingCallback or, for any other callback, a non-empty fallback.
 */
package com.dorrarex.SDK;

import android.text.TextUtils;

import org.json.JSONObject;

public class UrlTask extends BaseRequest {
    String url;
    String fallbackUrl;

    UrlTask(String link) {
        this.url = link;
    }

    UrlTask(String link, String fallback) {
        this.url = link;
        this.fallbackUrl = fallback;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        if (url != null && callback != null) {
            if (callback instanceof TrackingCommand.TrackingCallback) {
                ((TrackingCommand.TrackingCallback) callback).setUrl(this.url);
            } else {
                // Any callback other than a TrackingCallback is cast to
                // StringRequestModel.DefaultCallback when a fallback is set, so it must be that
                // type.
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    ((StringRequestModel.DefaultCallback) callback).setValue(fallbackUrl);
                }
            }
        }
        return null;
    }
}
