// Stand-in for the Toutiao ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative): loads the slot's ad from the
// stand-in server (standin.StandInAd); without an app id it loads nothing.
package com.bytedance.sdk.openadsdk;

import org.json.JSONObject;

import standin.StandInAd;

public class TTAdNative {
    private final String appId;

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative(String appId) {
        this.appId = appId;
    }

    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onError(40000, "app id not set");
            return;
        }
        StandInAd.load("toutiao", slot.getCodeId(), new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                listener.onInteractionAdLoad(new TTInteractionAd(ad));
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onError(40000, "app id not set");
            return;
        }
        StandInAd.load("toutiao", slot.getCodeId(), new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(ad));
                listener.onRewardVideoCached();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}
