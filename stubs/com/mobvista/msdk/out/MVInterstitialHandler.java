// Stand-in for the Mobvista ad SDK's interstitial (com.mobvista.msdk.out.MVInterstitialHandler): preloads the unit's
// ad from the stand-in server (standin.StandInAd) and shows it once as a plain dialog.
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import org.json.JSONObject;

import java.util.Map;

import standin.StandInAd;

public class MVInterstitialHandler {
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private JSONObject ad;

    public MVInterstitialHandler(Context context, Map<String, Object> map) {
        this.context = context;
        this.unitId = String.valueOf(map.get("unit_id"));
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        if (MobVistaSDK.notReady() != null) {
            listener.onInterstitialLoadFail(MobVistaSDK.notReady());
            return;
        }
        StandInAd.load("mobvista", unitId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onInterstitialLoadSuccess();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onInterstitialLoadFail(message);
            }
        });
    }

    public void show() {
        if (ad == null) {
            listener.onInterstitialShowFail("no ad loaded");
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(context, shown, false, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onInterstitialShowSuccess();
            }

            @Override
            public void onClicked() {
                listener.onInterstitialAdClick();
            }

            @Override
            public void onClosed() {
                listener.onInterstitialClosed();
            }
        });
    }
}
