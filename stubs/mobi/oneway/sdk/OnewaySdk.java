// Stand-in for the Oneway ad SDK (mobi.oneway.sdk.OnewaySdk): init loads the publisher's ad from the stand-in server
// (standin.StandInAd); a shown ad is a plain dialog, after which the next one loads.
package mobi.oneway.sdk;

import android.app.Activity;

import org.json.JSONObject;

import standin.StandInAd;

public class OnewaySdk {
    private static final String PLACEMENT = "rewardedVideo";
    private static String publishId;
    private static OnewaySdkListener listener;
    private static JSONObject ad;

    public static boolean isInited() {
        return publishId != null;
    }

    public static void init(Activity activity, String publishId, OnewaySdkListener listener, boolean debug) {
        if (publishId == null || publishId.isEmpty()) {
            listener.onSdkError(OnewaySdkError.INITIALIZE_FAILED, "publish id is empty");
            return;
        }
        OnewaySdk.publishId = publishId;
        OnewaySdk.listener = listener;
        load();
    }

    private static void load() {
        StandInAd.load("oneway", publishId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                listener.onAdReady(PLACEMENT);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onSdkError(OnewaySdkError.LOAD_ERROR, message);
            }
        });
    }

    public static boolean isPlacementAdPlayable() {
        return ad != null;
    }

    public static void showAdVideo(Activity activity) {
        if (ad == null) {
            if (listener != null) {
                listener.onAdFinish(PLACEMENT, OnewayVideoFinishType.ERROR);
            }
            return;
        }
        JSONObject shown = ad;
        ad = null;
        final boolean[] complete = {false};
        StandInAd.show(activity, shown, true, new StandInAd.Events() {
            @Override
            public void onShown() {
                listener.onAdStart(PLACEMENT);
            }

            @Override
            public void onCompleted() {
                complete[0] = true;
            }

            @Override
            public void onClosed() {
                listener.onAdFinish(PLACEMENT, complete[0] ? OnewayVideoFinishType.COMPLETED : OnewayVideoFinishType.SKIPPED);
                load();
            }
        });
    }
}
