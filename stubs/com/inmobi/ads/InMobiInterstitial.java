// Stand-in for the InMobi ad SDK's full-screen ad (com.inmobi.ads.InMobiInterstitial): loads the placement's ad from
// the stand-in server (standin.StandInAd) and shows it once as a plain dialog; watched to its end, an ad with
// rewards completes its reward action.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.StandInAd;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private JSONObject ad;

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        if (!InMobiSdk.isInitialised()) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALISED, "sdk not initialised"));
            return;
        }
        final InMobiInterstitial self = this;
        StandInAd.load("inmobi", String.valueOf(placementId), new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onAdReceived(self);
                listener.onAdLoadSucceeded(self);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onAdLoadFailed(self, InMobiAdRequestStatus.of(code, message));
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show() {
        final InMobiInterstitial self = this;
        if (ad == null) {
            listener.onAdDisplayFailed(self);
            return;
        }
        final JSONObject shown = ad;
        ad = null;
        listener.onAdWillDisplay(self);
        StandInAd.show(context, shown, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onAdDisplayed(self);
            }

            @Override
            public void onClicked() {
                listener.onAdInteraction(self, new HashMap<Object, Object>());
            }

            @Override
            public void onCompleted() {
                JSONObject rewards = shown.optJSONObject("rewards");
                if (rewards != null) {
                    Map<Object, Object> map = new HashMap<>();
                    for (Iterator<String> keys = rewards.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, rewards.opt(key));
                    }
                    listener.onAdRewardActionCompleted(self, map);
                }
            }

            @Override
            public void onClosed() {
                listener.onAdDismissed(self);
            }
        });
    }
}
