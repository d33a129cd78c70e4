package com.jalnotra.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one report: GET url?params (or POST params to url). The answer is only logged.
 */
public class HttpRequestTask implements Runnable {
    private String params;
    private String url;
    private String method;

    public HttpRequestTask(String params, String url, String method) {
        this.params = params;
        this.url = url;
        this.method = method;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            boolean get = "GET".equals(method);
            String target = get && params != null && params.length() > 0 ? url + "?" + params : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (!get) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(params.getBytes("UTF-8"));
            }
            AdNetworkUtil.log("report " + target + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            AdNetworkUtil.log("report failed: " + url + " " + e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
