package com.zenrimex.android.sdk.ads.self.net.http;

import android.content.Context;

import com.zenrimex.android.sdk.ads.self.config.AdServer;
import com.zenrimex.android.sdk.ads.self.entity.AdRequest;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

/**
 * 上报到广告服务器的 report 接口
 */
public final class AdReporter {
    private static final String TAG = "AdReporter";

    private AdReporter() {
    }

    public static void report(Context context, AdRequest adRequest) {
        AdRequestTask task = new AdRequestTask(AdServer.resolve("report"), context);
        task.setParams(adRequest.toJson());
        task.request(new ResponseCallback() {
            @Override
            public void onResponse(String serverResponse, String message) {
                ZplayDebug.v_s(TAG, "report " + message + " " + serverResponse, true);
            }
        });
    }
}
