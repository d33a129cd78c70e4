// Stand-in for the InMobi ad SDK's native ad (com.inmobi.ads.InMobiNative): loads the placement's ad data from the
// stand-in server (standin.StandInAd); its primary view counts an impression and a reported click opens nothing but
// is sent to that server.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

import standin.StandInAd;

public class InMobiNative {
    private final long placementId;
    private NativeAdListener listener;
    private JSONObject ad;

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);

        void onUserSkippedMedia(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);
    }

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        if (!InMobiSdk.isInitialised()) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALISED, "sdk not initialised"));
            return;
        }
        final InMobiNative self = this;
        StandInAd.load("inmobi", String.valueOf(placementId), new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                if (listener != null) {
                    listener.onAdLoadSucceeded(self);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    listener.onAdLoadFailed(self, InMobiAdRequestStatus.of(code, message));
                }
            }
        });
    }

    public JSONObject getCustomAdContent() {
        return ad;
    }

    public String getAdTitle() {
        return ad == null ? null : ad.optString("title");
    }

    public String getAdDescription() {
        return ad == null ? null : ad.optString("desc");
    }

    public String getAdIconUrl() {
        return ad == null ? null : ad.optString("iconUrl");
    }

    /** The ad's view; making it counts the impression. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (ad == null) {
            return null;
        }
        TextView view = new TextView(context);
        view.setText(ad.optString("title"));
        StandInAd.track("inmobi", String.valueOf(placementId), "impression");
        if (listener != null) {
            listener.onAdImpressed(this);
        }
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (ad == null) {
            return;
        }
        StandInAd.track("inmobi", String.valueOf(placementId), "click");
        if (listener != null) {
            listener.onAdClicked(this);
            // Opening the landing page leaves the app.
            listener.onUserWillLeaveApplication(this);
        }
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {
        ad = null;
        listener = null;
    }
}
