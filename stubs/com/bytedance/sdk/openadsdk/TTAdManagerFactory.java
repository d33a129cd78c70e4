// Stand-in for the Toutiao ad SDK's entry (com.bytedance.sdk.openadsdk.TTAdManagerFactory): one manager a process.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    private static TTAdManager manager;

    public static synchronized TTAdManager getInstance(Context context) {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }
}
