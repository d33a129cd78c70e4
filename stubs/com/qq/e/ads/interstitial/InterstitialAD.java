// Stand-in for the GDT ad SDK's interstitial (com.qq.e.ads.interstitial.InterstitialAD): loads an ad of the
// position from the stand-in server (standin.StandInAd) and shows it once as a plain dialog.
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import standin.StandInAd;

public class InterstitialAD {
    private final String posId;
    private InterstitialADListener listener;
    private JSONObject ad;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandInAd.load("gdt", posId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                if (listener != null) {
                    listener.onADReceive();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                ad = null;
                if (listener != null) {
                    listener.onNoAD(new AdError(code, message));
                }
            }
        });
    }

    public void show(Activity activity) {
        if (ad == null) {
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(activity, shown, false, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onADOpened();
                listener.onADExposure();
            }

            @Override
            public void onClicked() {
                listener.onADClicked();
                listener.onADLeftApplication();
            }

            @Override
            public void onClosed() {
                listener.onADClosed();
            }
        });
    }
}
