// Stand-in for the Toutiao ad SDK's rewarded video (com.bytedance.sdk.openadsdk.TTRewardVideoAd): a loaded ad shown
// as a plain dialog (standin.StandInAd); watched to its end it verifies the served reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONObject;

import standin.StandInAd;

public class TTRewardVideoAd {
    private final JSONObject ad;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    TTRewardVideoAd(JSONObject ad) {
        this.ad = ad;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        StandInAd.show(activity, ad, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onCompleted() {
                listener.onVideoComplete();
                JSONObject rewards = ad.optJSONObject("rewards");
                String name = rewards != null && rewards.keys().hasNext() ? rewards.keys().next() : "";
                listener.onRewardVerify(rewards != null, rewards != null ? rewards.optInt(name) : 0, name);
            }

            @Override
            public void onClosed() {
                listener.onAdClose();
            }
        });
    }
}
