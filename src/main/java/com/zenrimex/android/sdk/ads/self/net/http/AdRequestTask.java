package com.zenrimex.android.sdk.ads.self.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.network.RequestTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON request to one address on a worker thread; the answer comes back on the main
 * thread.
 */
public class AdRequestTask {
    private static final String TAG = "AdRequestTask";
    private final String address;
    private JSONObject params = new JSONObject();

    /**
     * @param context 发起请求的界面
     */
    public AdRequestTask(String address, Context context) {
        this.address = address;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void request(final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String message;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(address).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = c.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    message = c.getResponseCode() + " " + c.getResponseMessage();
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        response = RequestTask.readAll(c.getInputStream());
                    }
                } catch (Exception e) {
                    ZplayDebug.e(TAG, "request " + address + " failed", e, true);
                    message = String.valueOf(e);
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                final String serverResponse = response;
                final String result = message;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(serverResponse, result);
                    }
                });
            }
        }).start();
    }
}
