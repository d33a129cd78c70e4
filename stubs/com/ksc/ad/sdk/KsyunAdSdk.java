// Stand-in for the Kingsoft ad SDK (com.ksc.ad.sdk.KsyunAdSdk): loads the app's ad from the stand-in server
// (standin.StandInAd) for any of its slots, and shows it once as a plain dialog.
package com.ksc.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAd;

public class KsyunAdSdk {
    private static final KsyunAdSdk INSTANCE = new KsyunAdSdk();
    private String appId;
    private IKsyunAdListener listener;
    private JSONObject ad;

    public static KsyunAdSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, final String appId, KsyunAdSdkConfig config, final IKsyunAdInitResultListener initListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    initListener.onFailure(1001, "app id is empty");
                    return;
                }
                KsyunAdSdk.this.appId = appId;
                Map<String, String> data = new HashMap<>();
                data.put("appId", appId);
                initListener.onSuccess(data);
            }
        });
    }

    public void setAdListener(IKsyunAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final IKsyunAdLoadListener loadListener) {
        if (appId == null) {
            loadListener.onAdInfoFailed(1002, "sdk not initialised");
            return;
        }
        StandInAd.load("kingsoft", appId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                loadListener.onAdInfoSuccess();
                loadListener.onAdLoaded(appId);
            }

            @Override
            public void onFailed(int code, String message) {
                loadListener.onAdInfoFailed(code, message);
            }
        });
    }

    public boolean hasAd(String adSlotId) {
        return ad != null;
    }

    public void showAd(Activity activity, final String adSlotId) {
        if (ad == null) {
            listener.onShowFailed(adSlotId, 1003, "no ad loaded");
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(activity, shown, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onShowSuccess(adSlotId);
            }

            @Override
            public void onClicked() {
                listener.onADClick(adSlotId);
            }

            @Override
            public void onCompleted() {
                listener.onADComplete(adSlotId);
            }

            @Override
            public void onClosed() {
                listener.onADClose(adSlotId);
            }
        });
    }

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onDestroy(Activity activity) {}
}
