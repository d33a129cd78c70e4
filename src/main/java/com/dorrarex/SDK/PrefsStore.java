/*
 * Wraps one private preferences file with synchronized typed getters and setters, and stores the
 * SDK identity values, a first-load flag and a JSON array of ended sessions under fixed keys. The
 * put…2 setters write with commit and return whether it succeeded, while setString and removeKey
 * write with apply and return nothing. A null value passed to either string setter removes the
 * key. Apart from preferences, the class keeps unsynchronized in-memory lists of ad events and
 * tracking records, and saveEvents can serialize the events to a cache file.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Preferences store
 */
class PrefsStore {
    /**
     * Held after construction only so saveEvents can find the cache directory.
     */
    private Context context;
    private final SharedPreferences prefs;

    /**
     * A null context throws IllegalArgumentException before any field is set.
     */
    public PrefsStore(Context context) {
        if (context == null)
            throw new IllegalArgumentException("must provide valid context");
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, and every instance shares the one "Dorrarex_STORE"
        // file.
        prefs = context.getSharedPreferences("Dorrarex_STORE", 0);
    }

    public synchronized int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public synchronized long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * commit blocks until the write finishes and returns its success flag, so callers can tell
     * whether the value was saved.
     */
    public synchronized boolean putInt2(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public synchronized boolean putLong2(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    /**
     * A null value removes the key, so a later getString returns null exactly as if the key had
     * never been written.
     */
    public synchronized boolean putString2(String key, String value) {
        if (value == null) {
            return prefs.edit().remove(key).commit();
        } else {
            return prefs.edit().putString(key, value).commit();
        }
    }

    public synchronized boolean putBoolean2(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * apply returns at once and writes in the background, so there is no success result, unlike
     * putString2.
     */
    public synchronized void setString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public synchronized String getString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void removeKey(String key) {
        if (key != null) {
            prefs.edit().remove(key).apply();
        }
    }

    public synchronized boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * The list is created on first use, and these list methods are not synchronized, unlike the
     * preference accessors.
     */
    public void addEvent(VideoAdEvent record) {
        if (events == null)
            events = new ArrayList<VideoAdEvent>();
        events.add(record);
    }

    public void addTrackingInfo(EventRecord record) {
        if (trackingInfos == null)
            trackingInfos = new ArrayList<EventRecord>();
        trackingInfos.add(record);
    }

    /**
     * Builds a new EventRecord from each stored record's getters, so callers get separate objects;
     * the result is an empty list when nothing was added.
     */
    public ArrayList<EventRecord> getTrackingInfos() {
        ArrayList<EventRecord> tramp = new ArrayList<EventRecord>();
        if (trackingInfos != null)
            for (EventRecord record : trackingInfos) {
                tramp.add(new EventRecord(record.getCampaignId(), record.getCreativeId(), record
                        .getPlayId(), record.getEventTime(), record.getEventType(), record.getAdType(),
                        record.getTrackingUrl()));
            }
        return tramp;
    }

    public void clearTrackingInfos() {
        if (this.trackingInfos != null && this.trackingInfos.size() > 0) {
            this.trackingInfos.clear();
        }
    }

    public void clearEvents() {
        if (this.events != null && this.events.size() > 0) {
            this.events.clear();
        }
    }

    private ArrayList<VideoAdEvent> events;

    private ArrayList<TrackingEvent2> trackingEvents;

    private ArrayList<EventRecord> trackingInfos;

    public void clearTrackingEvents() {
        if (trackingEvents != null && trackingEvents.size() > 0) {
            trackingEvents.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, and null when no event has been added yet.
     */
    public ArrayList<VideoAdEvent> getEvents() {
        return events;
    }

    /**
     * The live list is passed as it stands, null included, and the write is skipped when no cache
     * path is available.
     */
    public void saveEvents() {
        String path = AdUtils2.getCacheDirPath(this.context);
        if (null != path) {
            AdUtils2.writeObjectToFile(path + "/eventLists", events);
            Logger.d("Dorrarex", "saveEvents: ");
        }
    }

    /**
     * Goes through setString, so the write is asynchronous and null erases the stored id.
     */
    public void setDeviceId(String devideId) {
        this.setString("DeviceID", devideId);
    }

    public String getDeviceId() {
        return this.getString("DeviceID");
    }

    public void setAndroidId(String deviceAndroidId) {
        this.setString("AndroidID", deviceAndroidId);
    }

    public String getAndroidId() {
        return this.getString("AndroidID");
    }

    /**
     * Nothing in this class writes "uDID".
     */
    public String getUDID() {
        return this.getString("uDID");
    }

    /**
     * Returns false until setFirstLoad has stored a value.
     */
    boolean isFirstLoad() {
        return this.getBoolean("key_is_first_load", false);
    }

    void setFirstLoad(boolean first) {
        this.putBoolean2("key_is_first_load", first);
    }

    /**
     * The id stored with the SDK's identity: the UDID the server gave.
     */
    String getStoredId() {
        return getUDID();
    }

    /**
     * Ended sessions not yet reported, kept as a JSON array under "sessions".
     */
    synchronized void addSession(JSONObject session) {
        // The read-modify-write runs under this object's lock, so two concurrent adds cannot
        // overwrite each other's session.
        JSONArray sessions = getSessions();
        sessions.put(session);
        putString2("sessions", sessions.toString());
    }

    /**
     * Defaults to "[]" when the key is missing, and returns an empty array instead of throwing
     * when the stored text is not valid JSON.
     */
    synchronized JSONArray getSessions() {
        try {
            return new JSONArray(prefs.getString("sessions", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    synchronized void clearReportedSessions() {
        // A null value removes the key, so the next getSessions returns an empty array.
        putString2("sessions", null);
    }

    /**
     * After a report the in-memory events are dropped: sent ones are gone from the database, and
     * unsent ones are read from it again by the next report.
     */
    void clearReportedEvents() {
        clearEvents();
    }

    void onReportFinished() {
        clearEvents();
    }
}
