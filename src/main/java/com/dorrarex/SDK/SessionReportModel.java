/*
 * Uploads session records from the prefs store together with all TrackingEvent2 rows, in one
 * request to the session end endpoint. The callback only posts a REPORT message to a main-looper
 * handler, with arg1 1 or 0. On failure the handler leaves the sessions and rows in place.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class SessionReportModel extends AdModule {

    protected SessionReportModel() {
        super(null);
    }

    private void postReportOk() {
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_REPORT.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void postReportFailed() {
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_REPORT.getCode();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }


    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(Error error) {

                postReportFailed();
            }

            @Override
            public void onSuccess(JSONObject json) {
                postReportOk();
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                DorrarexAPIModel model = DorrarexAPIModel.values()[msg.what];
                Logger.info("Dorrarex", "DorrarexAPIModel :" + model);
                boolean isSuccess = msg.arg1 > 0 ? true : false;

                switch (model) {
                    case DORRAREX_API_MODEL_REPORT:
                        if (isSuccess) {
                            dorrarex.getPrefsStore().clearReportedSessions();
                            DbManager.getInstance(Dorrarex.sharedInstance().getContext()).deleteAll(TrackingEvent2.class,null);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends the stored sessions and the recorded tracking results (TrackingEventTable) to the
     * session endpoint; the handler clears both once the server took them.
     */
    protected void report(final PrefsStore prefs) {
        // An empty endpoint, which Endpoints holds until a config response sets it, skips the
        // report entirely.
        if (Endpoints.sessionEndEndpoint.isEmpty()) {
            return;
        }
        DbManager.getInstance(context).findAll(TrackingEvent2.class, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final JSONArray trackings = new JSONArray();
                // Each row map becomes one JSON object in the trackings array.
                for (Object row : (List) result) {
                    trackings.put(new JSONObject((Map) row));
                }
                final JSONArray sessions = prefs.getSessions();
                // Nothing is sent when both lists are empty, so the server is only called with at
                // least one session or tracking.
                if (sessions.length() == 0 && trackings.length() == 0) {
                    return;
                }
                sendRequest(Endpoints.sessionEndEndpoint, new BaseRequest() {
                    @Override
                    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
                        try {
                            return withRequest(client, new JSONObject().put("sessions", sessions).put("trackings", trackings));
                        } catch (JSONException e) {
                            return withRequest(client, new JSONObject());
                        }
                    }
                });
            }

            // A failed read sends nothing and is not logged.
            @Override
            public void onError(Error error) {
            }
        }, false);
    }
}
