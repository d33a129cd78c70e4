package com.valretix.adutil.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The acceptance-check view of dev mode: collects the configs received and the interface calls
 * made, and shows them in a dialog over the game.
 */
public class AcceptanceTools {

    private static AcceptanceTools sInstance;

    private final StringBuilder mConfigInfo = new StringBuilder();
    private final StringBuilder mInterfaceInfo = new StringBuilder();

    private AcceptanceTools() {
    }

    public static synchronized AcceptanceTools getInstance() {
        if (sInstance == null) {
            sInstance = new AcceptanceTools();
        }
        return sInstance;
    }

    public synchronized void setConfigInfo(String info) {
        mConfigInfo.append(info);
    }

    public synchronized void setInterfaceInfo(String info) {
        mInterfaceInfo.append(info);
    }

    public void open(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String text;
        synchronized (this) {
            text = mConfigInfo + "\n" + mInterfaceInfo;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle("ValretixAds").setMessage(text)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
