// Stand-in for the Toutiao ad SDK's interstitial (com.bytedance.sdk.openadsdk.TTInteractionAd): a loaded ad shown
// as a plain dialog (standin.StandInAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONObject;

import standin.StandInAd;

public class TTInteractionAd {
    private final JSONObject ad;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    TTInteractionAd(JSONObject ad) {
        this.ad = ad;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        StandInAd.show(activity, ad, false, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onClosed() {
                listener.onAdDismiss();
            }
        });
    }
}
