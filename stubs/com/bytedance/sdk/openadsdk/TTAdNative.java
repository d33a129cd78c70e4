// Stand-in for the Toutiao ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative): loads the slot's ad from the
// stand-in server (standin.StandInAd); without an app id it loads nothing.
package com.bytedance.sdk.openadsdk;

import org.json.JSONObject;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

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
        load(slot, ad -> listener.onInteractionAdLoad(new TTInteractionAd(ad)), listener::onError);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        load(slot, ad -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(ad));
            listener.onRewardVideoCached();
        }, listener::onError);
    }

    private void load(AdSlot slot, final Consumer<JSONObject> loaded, final BiConsumer<Integer, String> error) {
        if (appId == null || appId.isEmpty()) {
            error.accept(40000, "app id not set");
            return;
        }
        StandInAd.load("toutiao", slot.getCodeId(), new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                loaded.accept(ad);
            }

            @Override
            public void onFailed(int code, String message) {
                error.accept(code, message);
            }
        });
    }
}
