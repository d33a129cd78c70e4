// Stand-in for the Uniplay ad SDK's video (com.uniplay.adsdk.VideoAd): loads the app's ad from the stand-in server
// (standin.StandInAd) and plays it once as a plain dialog.
package com.uniplay.adsdk;

import android.app.Activity;

import com.uniplay.adsdk.imp.OnVideoLPGListener;

import org.json.JSONObject;

import standin.StandInAd;

public class VideoAd {
    private static final VideoAd INSTANCE = new VideoAd();
    private Activity activity;
    private String appId;
    private VideoAdListener listener;
    private OnVideoLPGListener clickListener;
    private JSONObject ad;

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public VideoAd init(Activity activity, String appId, VideoAdListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.listener = listener;
        return this;
    }

    public void setOnLPGClickListener(OnVideoLPGListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadVideoAd() {
        StandInAd.load("uniplay", appId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onVideoAdReady();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onVideoAdFailed(message);
            }
        });
    }

    public void playVideoAd() {
        if (ad == null) {
            listener.onVideoAdFailed("no ad loaded");
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(activity, shown, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onVideoAdStart();
            }

            @Override
            public void onClicked() {
                if (clickListener != null) {
                    clickListener.onVideoLPGClickListener();
                }
            }

            @Override
            public void onCompleted() {
                listener.onVideoAdProgress(100, 100);
                listener.onVideoAdComplete();
            }

            @Override
            public void onClosed() {
                listener.onVideoAdClose();
            }
        });
    }
}
