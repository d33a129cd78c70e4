/*
 * Serializable pair of a time string and a tracking URL. fromMap reads them from a row map under
 * the keys time and trackingURL, leaving absent keys null; a non-String value throws
 * ClassCastException.
 */
package com.dorrarex.SDK;

import java.io.Serializable;
import java.util.HashMap;

public class TrackingEvent implements Serializable {

    private static final long serialVersionUID = -7730380269488445881L;
    private String time;
    private String trackingUrl;

    public static TrackingEvent fromMap(HashMap map) {
        TrackingEvent item = new TrackingEvent();
        if (map.containsKey("time")) {
            item.setTime((String) map.get("time"));
        }
        if (map.containsKey("trackingURL")) {
            item.setTrackingUrl((String) map.get("trackingURL"));
        }

        return item;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String event) {
        this.time = event;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String event) {
        this.trackingUrl = event;
    }
}
