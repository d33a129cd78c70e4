// Stand-in for the Vungle ad SDK (com.vungle.publisher.VunglePub): after init it loads each placement's ad from the
// stand-in server (standin.StandInAd) and tells the event listeners whether one is available; a played ad is a
// plain dialog, after which the placement loads again.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInAd;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Map<String, JSONObject> ads = new HashMap<>();
    private Context context;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, final String[] placements, final VungleInitListener listener) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    listener.onFailure(new IllegalArgumentException("app id is empty"));
                    return;
                }
                listener.onSuccess();
                for (String placement : placements) {
                    load(placement);
                }
            }
        });
    }

    private void load(final String placement) {
        StandInAd.load("vungle", placement, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                ads.put(placement, ad);
                for (VungleAdEventListener l : new ArrayList<>(listeners)) {
                    l.onAdAvailabilityUpdate(placement, true);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                for (VungleAdEventListener l : new ArrayList<>(listeners)) {
                    l.onAdAvailabilityUpdate(placement, false);
                }
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable(String placement) {
        return ads.containsKey(placement);
    }

    public void playAd(final String placement, AdConfig config) {
        final JSONObject ad = ads.remove(placement);
        if (ad == null) {
            for (VungleAdEventListener l : new ArrayList<>(listeners)) {
                l.onUnableToPlayAd(placement, "no ad available");
            }
            return;
        }
        final boolean[] viewed = {false, false};
        StandInAd.show(context, ad, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                for (VungleAdEventListener l : new ArrayList<>(listeners)) {
                    l.onAdStart(placement);
                }
            }

            @Override
            public void onClicked() {
                viewed[1] = true;
            }

            @Override
            public void onCompleted() {
                viewed[0] = true;
            }

            @Override
            public void onClosed() {
                for (VungleAdEventListener l : new ArrayList<>(listeners)) {
                    l.onAdEnd(placement, viewed[0], viewed[1]);
                }
                load(placement);
            }
        });
    }

    public void onResume() {}

    public void onPause() {}
}
