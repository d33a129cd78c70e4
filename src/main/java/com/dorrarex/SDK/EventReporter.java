package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the launch time, and keeps each ended session in the preferences until
 * SessionReportModel has sent it.
 */
class EventReporter extends AdModule {
    EventReporter(Dorrarex dorrarex) {
        super(dorrarex);
    }

    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(Error error) {
                Logger.warn("Dorrarex", "launch report failed: " + (error == null ? "" : error.getMessage()));
            }
        };
    }

    @Override
    public void initHandler(Context context) {
    }

    void reportLaunch(final LaunchEvent event) {
        if (Endpoints.sessionStartEndpoint.isEmpty()) {
            return;
        }
        sendRequest(Endpoints.sessionStartEndpoint, new BaseRequest() {
            @Override
            public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
                try {
                    return withRequest(client, event.toJson());
                } catch (JSONException e) {
                    return withRequest(client, new JSONObject());
                }
            }
        });
    }

    void reportSession(SessionEvent event) {
        try {
            dorrarex.getPrefsStore().addSession(event.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dorrarex.startEventReporting();
    }
}
