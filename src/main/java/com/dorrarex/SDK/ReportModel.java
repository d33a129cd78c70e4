/*
 * requestReport starts each upload and hands an EventReportRequest to sendRequest. The ApiCallback
 * then posts a REPORT message to a handler on the main looper, with arg1 1 for success and 0 for
 * failure. reportedEventTimes links the two halves: it is set when rows are read and used by
 * deleteReportedRows after success. adConfig is shared the same way and reset to null after every
 * reply.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads stored video ad events. It loads them from the DB, merges repeated preload events and
 * sends them. On success it clears the prefs store and deletes the rows that were read, so rows
 * stored while the report was on its way stay for the next one.
 */
public class ReportModel extends AdModule {

    /**
     * Options for the next report. Because both replies reset it, it must be set again before each
     * requestReport for options to be sent.
     */
    private AdConfig adConfig;
    // eventTime of each row read for the report in flight
    private String[] reportedEventTimes = new String[0];

    ReportModel(Dorrarex dorrarex) { super(dorrarex); }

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
            // Failure is tracked under code 10 with the play ID of the last event in the prefs
            // store, then posted with arg1 0. The rows and the prefs events are kept.
            @Override
            public void onError(Error error) {
                Map<String, Object> trackingEventProperies = new HashMap<String, Object>();

                trackingEventProperies.put("playid",
                        dorrarex.getPrefsStore().getEvents().get(dorrarex.getPrefsStore().getEvents().size() - 1).getPlayId()
                );
                if (error != null) {
                    trackingEventProperies.put("error", error.toString());
                } else {
                    trackingEventProperies.put("error", "");
                }

                AnalyticsTracker.track("reportRequestManager", trackingEventProperies, 10);

                Logger.debug("reportRequestManager",ErrorCode.API_ERROR_CODE_REPORT.toString());

                postReportFailed();
                setAdConfig(null);
            }

            // Success is tracked under code 9 with the play and event IDs of the last prefs event,
            // when there is one, before the handler message is posted.
            @Override
            public void onSuccess(JSONObject json) {
                Map<String, Object> trackingEventProperies = new HashMap<String, Object>();
                // The rows read are deleted as soon as the server accepts, and again in the handler.
                deleteReportedRows();
                if ((dorrarex.getPrefsStore().getEvents().size() > 0)){
                    trackingEventProperies.put("playid",
                            dorrarex.getPrefsStore().getEvents().get(dorrarex.getPrefsStore().getEvents().size() - 1).getPlayId()
                    );
                    trackingEventProperies.put("eventid",
                            dorrarex.getPrefsStore().getEvents().get(dorrarex.getPrefsStore().getEvents().size() - 1).getEventId()
                    );
                }
                AnalyticsTracker.track("reportRequestManager", trackingEventProperies, 9);
                postReportOk();
                setAdConfig(null);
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

                // On success the handler clears the reported prefs events and repeats the row
                // delete, which finds nothing left if the callback's delete already ran.
                // onReportFinished is called on success and failure alike.
                switch (model) {
                    case DORRAREX_API_MODEL_REPORT:
                        if (isSuccess) {
                            dorrarex.getPrefsStore().clearReportedEvents();
                            deleteReportedRows();
                        }
                        dorrarex.getPrefsStore().onReportFinished();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Deletes the rows read for the report, at most 500 a statement to stay within SQLite's limit
     * of 999 arguments.
     */
    private void deleteReportedRows() {
        String[] times = reportedEventTimes;
        // Example: 1203 times give three delete calls, covering indexes 0 to 499, 500 to 999 and
        // 1000 to 1202. An empty array gives none.
        for (int i = 0; i < times.length; i += 500) {
            DbManager.getInstance(context).delete(VideoAdEvent.class, "eventTime",
                    Arrays.copyOfRange(times, i, Math.min(i + 500, times.length)), null);
        }
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return this.adConfig;
    }

    /**
     * Reads every VideoAdEvent row asynchronously. An empty or null result sends nothing and
     * leaves reportedEventTimes as it was; a read error is only logged.
     */
    protected void requestReport() {
        DbManager.getInstance(context).findAll(VideoAdEvent.class, new ResultCallback() {
            @Override
            public void onError(Error error) {
                Logger.debug("reportRequestManager",error.toString());
            }

            @Override
            public void onSuccess(Object obj) {
                List<HashMap> list = (List<HashMap>)obj;
                if(list != null && list.size() > 0) {
                    // The eventTime values are captured before the events are processed, so the
                    // delete after success targets exactly these rows. String.valueOf turns a
                    // missing value into the text null.
                    String[] eventTimes = new String[list.size()];
                    for (int i = 0; i < eventTimes.length; i++) {
                        eventTimes[i] = String.valueOf(list.get(i).get("eventTime"));
                    }
                    reportedEventTimes = eventTimes;
                    // Preload events are stored with their type code plus 100, so success is 112
                    // and failure 113. For three rows of type 112, the first is added with
                    // duration 1. Each later one is not added and instead adds 1 to the first type
                    // 112 event in the prefs store, giving duration 3 when that is the new event.
                    boolean hasPreloadSuccessEvent = false;
                    boolean hasPreloadFailEvent = false;
                    for (HashMap map : list) {
                        VideoAdEvent eventQueryRsponse = VideoAdEvent.fromMap(map);

                        // Repeated preload events are merged into the first one, counted in its duration
                        if (eventQueryRsponse.getEventType() == AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess.getCode() + 100) {
                            if (hasPreloadSuccessEvent) {
                                for (VideoAdEvent item : dorrarex.getPrefsStore().getEvents()) {
                                    if (item.getEventType() == AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess.getCode() + 100) {
                                        item.setDuration(item.getDuration() + 1);
                                        break;
                                    }
                                }
                                continue;
                            } else
                                eventQueryRsponse.setDuration(1);
                            hasPreloadSuccessEvent = true;
                        }
                        if (eventQueryRsponse.getEventType() == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail.getCode() + 100) {
                            if (hasPreloadFailEvent) {
                                for (VideoAdEvent item : dorrarex.getPrefsStore().getEvents()) {
                                    if (item.getEventType() == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail.getCode() + 100) {
                                        item.setDuration(item.getDuration() + 1);
                                        break;
                                    }
                                }
                                continue;
                            } else
                                eventQueryRsponse.setDuration(1);
                            hasPreloadFailEvent = true;
                        }

                        if (eventQueryRsponse != null) {
                            dorrarex.getPrefsStore().addEvent(eventQueryRsponse);
                        } else {
                            return;
                        }

                    }

                    // The report carries the full prefs store event list, which can hold events
                    // beyond the rows just read.
                    EventReportRequest eventReportRequest = new EventReportRequest(dorrarex.getPrefsStore().getEvents(), getAdConfig());
                    sendRequest(Endpoints.reportEndpoint, eventReportRequest);
                }
            }
        },false);
    }

}
