// Stand-in for the GDT ad SDK's splash (com.qq.e.ads.splash.SplashAD): constructing it requests an ad from the
// stand-in server (standin.StandInAd) and shows its title in the container, ticking each second until its
// duration ends; no ad within fetchDelay ms is no ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import standin.StandInAd;

public class SplashAD {
    private boolean answered;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered) {
                    answered = true;
                    listener.onNoAD(new AdError(4011, "no ad within " + fetchDelay + " ms"));
                }
            }
        }, fetchDelay);
        StandInAd.load("gdt", posId, new StandInAd.LoadCallback() {
            @Override
            public void onLoaded(JSONObject ad) {
                if (answered) {
                    return;
                }
                answered = true;
                TextView view = new TextView(activity);
                view.setText(ad.optString("title"));
                view.setOnClickListener(v -> listener.onADClicked());
                container.addView(view);
                listener.onADPresent();
                tick(main, listener, ad.optLong("duration", 5000));
            }

            @Override
            public void onFailed(int code, String message) {
                if (!answered) {
                    answered = true;
                    listener.onNoAD(new AdError(code, message));
                }
            }
        });
    }

    private static void tick(final Handler main, final SplashADListener listener, final long left) {
        if (left <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        main.postDelayed(() -> tick(main, listener, left - 1000), Math.min(1000, left));
    }
}
