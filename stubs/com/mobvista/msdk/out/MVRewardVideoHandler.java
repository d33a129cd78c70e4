// Stand-in for the Mobvista ad SDK's rewarded video (com.mobvista.msdk.out.MVRewardVideoHandler): loads the unit's
// ad from the stand-in server (standin.StandInAd) and plays it once as a plain dialog; closing tells whether it
// was watched to its end, with the served reward.
package com.mobvista.msdk.out;

import android.app.Activity;

import com.mobvista.msdk.MobVistaSDK;

import org.json.JSONObject;

import standin.StandInAd;

public class MVRewardVideoHandler {
    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private JSONObject ad;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (MobVistaSDK.notReady() != null) {
            listener.onVideoLoadFail(MobVistaSDK.notReady());
            return;
        }
        StandInAd.load("mobvista", unitId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onVideoLoadSuccess(unitId);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onVideoLoadFail(message);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show(String rewardId, String userId) {
        if (ad == null) {
            listener.onShowFail("no ad loaded");
            return;
        }
        final JSONObject shown = ad;
        ad = null;
        final boolean[] complete = {false};
        StandInAd.show(activity, shown, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onVideoAdClicked(unitId);
            }

            @Override
            public void onCompleted() {
                complete[0] = true;
            }

            @Override
            public void onClosed() {
                JSONObject rewards = shown.optJSONObject("rewards");
                String name = rewards != null && rewards.keys().hasNext() ? rewards.keys().next() : "";
                listener.onAdClose(complete[0], name, rewards != null ? (float) rewards.optDouble(name) : 0f);
            }
        });
    }
}
