package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Sends the modules' requests. A request with a body is POSTed to the API host, signed by
 * AdUtils2.buildRequestUrl; one without a body is a GET of its URL. The host is the system
 * property "dorrarex.host" (ending in '/').
 */
class ApiClient {
    static final String API_PATH = "api";
    private static final int RETRY_COUNT = 3;
    private static ApiClient instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Dorrarex dorrarex;
    private SSLContext sslContext;

    private ApiClient(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
        if (Dorrarex.publicKeyPinCertificates != null) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new PinningTrustManager(Dorrarex.publicKeyPinCertificates)}, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static synchronized ApiClient getInstance(Dorrarex dorrarex) {
        if (instance == null) {
            instance = new ApiClient(dorrarex);
        }
        return instance;
    }

    public static String getBaseUrl() {
        return System.getProperty("dorrarex.host", "");
    }

    /**
     * The request's own id (the key under which a refused splash request is kept, and which the
     * server's reply names), the app and the device.
     */
    public JSONObject buildCommonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("requestID", AdUtils2.createIdFromDate(new java.util.Date()));
            params.put("app", DeviceInfoBuilder.buildAppInfo(dorrarex.getContext()));
            params.put("device", DeviceInfoBuilder.buildDeviceInfo(dorrarex.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public String getAccessToken() {
        return dorrarex.getPrefsStore().getUDID();
    }

    /**
     * "report" goes to host + "api/report"; "http://h/p/report" keeps its path. Either way the
     * last segment is the endpoint that the signature covers.
     */
    void execute(String url, BaseRequest request, final ApiCallback callback) {
        JSONObject body = request.buildRequest(this, callback);
        String method = body == null ? "GET" : "POST";
        String target = url;
        if (body != null) {
            int slash = url.lastIndexOf('/');
            String path = slash < 0 ? API_PATH : url.substring(0, slash);
            String endpoint = url.substring(slash + 1);
            target = AdUtils2.buildRequestUrl(body, method, path, getBaseUrl(), endpoint, getAccessToken());
        }
        ApiCallback resultCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(ResponseHeaders headers, JSONObject json, Error error) {
                saveClickHeaders(headers);
                ApiCallback.super.onResponse(headers, json, error);
            }
        };
        ApiRequest apiRequest = new ApiRequest(url, target, method, body, resultCallback);
        executor.execute(new ApiNetworkTask(apiRequest, sslContext, RETRY_COUNT, url));
    }

    /**
     * "x-clad-" response headers are kept in the preferences as their value list, e.g. "[abc]",
     * which Dorrarex strips when it loads them at the next start.
     */
    private void saveClickHeaders(ResponseHeaders headers) {
        if (headers == null || headers.getHeaders() == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.getHeaders().entrySet()) {
            if (entry.getKey() != null && entry.getKey().toLowerCase().startsWith("x-clad-")) {
                dorrarex.getPrefsStore().setString(entry.getKey().toLowerCase(), entry.getValue().toString());
            }
        }
    }

    /**
     * Opens the connection with the SDK headers and writes the body of a POST.
     */
    private class ApiNetworkTask extends NetworkTask {
        ApiNetworkTask(ApiRequest apiRequest, SSLContext sslContext, int retryCount, String endpoint) {
            super(apiRequest, sslContext, retryCount, endpoint);
        }

        @Override
        protected java.net.HttpURLConnection openConnection2(ApiRequest apiRequest) throws java.net.MalformedURLException {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(apiRequest.getUrl()).openConnection();
                if (sslContext != null && connection instanceof javax.net.ssl.HttpsURLConnection) {
                    ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(apiRequest.getMethod());
                connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
                connection.setRequestProperty("x-clad-version", Dorrarex.Dorrarex_SDK_VERSION_STRING);
                Map<String, List<String>> saved = dorrarex.getPlaybackSettings().getHeaders();
                if (saved != null) {
                    for (Map.Entry<String, List<String>> entry : saved.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue().get(0));
                    }
                }
                if (apiRequest.getBody() != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    java.io.OutputStream out = connection.getOutputStream();
                    try {
                        out.write(apiRequest.getBody().toString().getBytes("UTF-8"));
                    } catch (java.io.IOException e) {
                        connection.disconnect();
                        throw e;
                    } finally {
                        out.close();
                    }
                }
                return connection;
            } catch (java.net.MalformedURLException e) {
                throw e;
            } catch (java.io.IOException e) {
                throw new Error(e.getMessage());
            }
        }
    }
}
