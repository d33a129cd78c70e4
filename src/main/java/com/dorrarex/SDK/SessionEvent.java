package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app session: from its start to the pause that ended it.
 */
class SessionEvent {
    private final long startTime;
    private final long endTime;

    SessionEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("sessionStart", startTime).put("sessionEnd", endTime)
                .put("duration", endTime - startTime);
    }
}
