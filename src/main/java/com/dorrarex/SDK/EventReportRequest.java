/*
 * Builds the body for an event report: the common params from ApiClient, holding a request object
 * with a date-based request ID, the access token as UDID, the events and, when a config is given,
 * its options. The params are returned even when building stops partway, leaving a partly filled
 * request.
 */
package com.dorrarex.SDK;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class EventReportRequest extends BaseRequest {

    private List<VideoAdEvent> events;
    private AdConfig config;

    EventReportRequest(List<VideoAdEvent> events, AdConfig config) {
        this.events = events;
        this.config = config;
    }

    @Override
    public JSONObject buildRequest(ApiClient apiClient, ApiCallback callback) {
        JSONObject params = apiClient.buildCommonParams();

        JSONObject m_request = new JSONObject();
        try {
            m_request.putOpt("requestID", AdUtils2.createIdFromDate(new Date()));
            m_request.putOpt("UDID", apiClient.getAccessToken());

            JSONArray eventArray = new JSONArray();
            // Iterates a copy of the list so events added elsewhere during the loop do not disturb
            // it. Each event's toString must be JSON text; one that fails to parse is skipped
            // without dropping the rest.
            List<VideoAdEvent> events = new CopyOnWriteArrayList<>(this.events);
            for (VideoAdEvent event : events) {
                if (event != null && event.toString() != null) {
                    try {
                        eventArray.put(new JSONObject(event.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            m_request.put("events", eventArray);

            if (config != null) {
                m_request.putOpt("options", AdUtils2.adConfigToJson(config));
            }

            // incentivized goes on the outer params, not inside the request object.
            if (config != null) {
                params.putOpt("incentivized", config.isIncentivized());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            params.putOpt("request", m_request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
}
