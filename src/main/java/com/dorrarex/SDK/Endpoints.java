/*
 * Holds the server URLs the SDK sends to, as static fields that start empty and are filled from a
 * config response by parseEndpoints. Callers such as the session report check for an empty value
 * to skip sending.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

final class Endpoints {

    public static String adsEndpoint = "";
    public static String reportEndpoint = "";
    public static String exceptionEndpoint = "";
    public static String logEndpoint = "";
    public static String sessionStartEndpoint = "";
    public static String sessionEndEndpoint = "";

    /**
     * A response without endpoints changes nothing; with it, optString sets each missing key to an
     * empty string.
     */
    public static void parseEndpoints(JSONObject response) {
        if (response.has("endpoints")) {
            try {
                JSONObject endpoints = response.optJSONObject("endpoints");
                adsEndpoint = endpoints.optString("ads");
                reportEndpoint = endpoints.optString("report");
                exceptionEndpoint = endpoints.optString("exception");
                logEndpoint = endpoints.optString("log");
                sessionStartEndpoint = endpoints.optString("sessionStart");
                sessionEndEndpoint = endpoints.optString("sessionEnd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
