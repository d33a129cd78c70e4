// Stand-in for the Uniplay ad SDK's native ads (com.uniplay.adsdk.AdNative): loads the app's ad data from the
// stand-in server (standin.StandInAd); a loaded ad's display and clicks, by its index, are sent to that server.
package com.uniplay.adsdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class AdNative {
    private static final AdNative INSTANCE = new AdNative();
    private final List<String> loadedFor = new ArrayList<>();
    private String appId;

    public static AdNative getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public void loadAdNativeData(final AdNativeListener listener) {
        final String id = appId;
        StandInAd.load("uniplay", id, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                loadedFor.add(id);
                listener.onAdRecieved(id, new NativeAdInfo(ad, loadedFor.size() - 1));
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onAdFailed(message);
            }
        });
    }

    public void onDisplay(int index) {
        track(index, "display");
    }

    public void setOnClickListener(int index) {
        track(index, "click");
    }

    public void setOnClickListener(int index, float downX, float downY, float upX, float upY) {
        track(index, "click");
    }

    private void track(int index, String event) {
        if (index < 0 || index >= loadedFor.size()) {
            throw new IllegalArgumentException("no loaded ad " + index);
        }
        StandInAd.track("uniplay", loadedFor.get(index), event);
    }
}
