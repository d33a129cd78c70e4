package com.dorrarex.SDK;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the connectivity listener its first run at start, as a sticky connectivity broadcast
 * would, so the first-launch check runs when the network is already up.
 */
class ConnectivityMonitor {
    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();

    static ConnectivityMonitor getInstance() {
        return INSTANCE;
    }

    void start() {
        final Runnable listener = NetworkUtils.getListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }
}
