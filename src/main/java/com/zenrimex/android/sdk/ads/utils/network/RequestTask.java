package com.zenrimex.android.sdk.ads.utils.network;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrimex.android.sdk.ads.self.config.AdServer;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends the parameters built by {@link ParamsBuilder} to their url (made absolute against the
 * Yumi server) and hands the answer to the callback on the main thread.
 */
public class RequestTask extends AsyncTask<Map, Void, String> {
    private static final String TAG = "RequestTask";
    private final Context context;
    private final RequestCallback callback;
    private final boolean post;
    private final boolean gzip;
    private String url;

    /**
     * @param post true: 参数放在 POST 正文；false: 参数放在 GET 查询串
     * @param gzip true: 接受 gzip 压缩的返回
     */
    public RequestTask(Context context, RequestCallback callback, boolean post, boolean gzip) {
        this.context = context;
        this.callback = callback;
        this.post = post;
        this.gzip = gzip;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String doInBackground(Map... maps) {
        Map<String, Object> request = maps[0];
        url = AdServer.resolve((String) request.get(ParamsBuilder.KEY_URL));
        HttpURLConnection c = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : ((Map<String, String>) request.get(ParamsBuilder.KEY_PARAMS)).entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            c = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (gzip) {
                c.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ZplayDebug.w(TAG, url + " answered " + c.getResponseCode(), true);
                return null;
            }
            InputStream in = "gzip".equals(c.getContentEncoding()) ? new GZIPInputStream(c.getInputStream()) : c.getInputStream();
            return readAll(in);
        } catch (Exception e) {
            ZplayDebug.e(TAG, "request " + url + " failed", e, true);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResponse(result, url);
        }
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
