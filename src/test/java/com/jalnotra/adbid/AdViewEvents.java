package com.jalnotra.adbid;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.util.AdNetworkUtil;
import com.valbevan.PostApocalypseBakery.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Records what a view tells its listener; taps views; waits for server hits. */
final class AdViewEvents implements OnAdViewListener {
    final List<String> seen = new CopyOnWriteArrayList<>();

    static void pointAtServer() {
        AdNetworkUtil.setServerHost(StandInServer.start() + "jalnotra");
        StandInServer.reset();
    }

    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(0);
    }

    static void waitForHit(String path) {
        AppHost.waitFor(() -> !StandInServer.hits(path).isEmpty(), 5000);
    }

    void waitFor(String event) {
        AppHost.waitFor(() -> seen.contains(event), 10000);
    }

    public void onAdClicked(View view) { seen.add("clicked"); }
    public void onAdDisplayed(View view) { seen.add("displayed"); }
    public void onAdRecieved(View view) { seen.add("received"); }
    public void onAdRecieveFailed(View view, String error) { seen.add("failed:" + error); }
    public void onAdClosedAd(View view) { seen.add("closed"); }
    public void onAdSpreadPrepareClosed() { seen.add("timeUp"); }
    public void onAdClosedByUser() { seen.add("skipped"); }
    public void onAdNotifyCustomCallback(ViewGroup view, int displaySeconds, int countdownSeconds) { seen.add("custom"); }
}
