// Stand-in for the Lmjoy video SDK (com.lm.videosdkshell.VideoSdk): init loads the app's ad from the stand-in server
// (standin.StandInAd); a played ad is a plain dialog over the app (the SDK opens its own screen), then the next
// one loads.
package com.lm.videosdkshell;

import android.content.Context;

import com.lm.listener.OnPlayListenner;

import org.json.JSONObject;

import standin.StandInAd;

public class VideoSdk {
    private static Context context;
    private static String appKey;
    private static JSONObject ad;

    public static void init(Context context, String appKey, String channel) {
        VideoSdk.context = context;
        VideoSdk.appKey = appKey;
        load();
    }

    private static void load() {
        StandInAd.load("lmjoy", appKey, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
            }

            @Override
            public void onFailed(int code, String message) {
                ad = null;
            }
        });
    }

    public static boolean isCanPlay() {
        return ad != null;
    }

    public static void playStimulateVideo(boolean vertical, final OnPlayListenner listener) {
        if (ad == null) {
            listener.onPlayFail("no ad loaded");
            return;
        }
        JSONObject shown = ad;
        ad = null;
        StandInAd.show(context, shown, true, new StandInAd.Events() {
            @Override
            public void onClicked() {
                listener.onDownloadAction();
            }

            @Override
            public void onCompleted() {
                listener.onPlayFinish();
            }

            @Override
            public void onClosed() {
                listener.onVideoDetailClose();
                load();
            }
        });
    }
}
