// Stand-in for the Uniplay ad SDK's interstitial (com.uniplay.adsdk.InterstitialAd): loads the app's ad from the
// stand-in server (standin.StandInAd) and shows it once as a plain dialog.
package com.uniplay.adsdk;

import android.app.Activity;

import org.json.JSONObject;

import standin.StandInAd;

public class InterstitialAd {
    private final String appId;
    private InterstitialAdListener listener;
    private JSONObject ad;

    public InterstitialAd(Activity activity, String appId) {
        this.appId = appId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        StandInAd.load("uniplay", appId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onInterstitialAdReady();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onInterstitialAdFailed(message);
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ad != null;
    }

    public void showInterstitialAd(Activity activity) {
        if (ad == null) {
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(activity, shown, false, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onInterstitialAdShow();
            }

            @Override
            public void onClicked() {
                listener.onInterstitialAdClick();
            }

            @Override
            public void onClosed() {
                listener.onInterstitialAdClose();
            }
        });
    }
}
