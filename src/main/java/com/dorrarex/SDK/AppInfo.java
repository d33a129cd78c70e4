package com.dorrarex.SDK;

import android.content.Context;

/**
 * The app's SDK identity given to startWithAppID: its app id and secret, and the stored id.
 */
class AppInfo {
    private String storedId;
    private String appId;
    private String secret;

    void init(Context context, String storedId, String appId, String secret) {
        this.storedId = storedId;
        this.appId = appId;
        this.secret = secret;
    }

    String getAppId() {
        return appId;
    }
}
