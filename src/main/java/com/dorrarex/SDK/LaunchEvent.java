package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The time the app started the SDK, reported once per start.
 */
class LaunchEvent {
    private final long launchTime;

    LaunchEvent(long launchTime) {
        this.launchTime = launchTime;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("launchTime", launchTime);
    }
}
