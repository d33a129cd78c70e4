package com.jalnotra.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Events of a banner, splash or interstitial view.
 */
public interface OnAdViewListener {
    void onAdClicked(View view);

    void onAdDisplayed(View view);

    void onAdRecieved(View view);

    void onAdRecieveFailed(View view, String error);

    void onAdClosedAd(View view);

    /** Splash: the display time is over. */
    void onAdSpreadPrepareClosed();

    /** Splash: the user tapped skip. */
    void onAdClosedByUser();

    /** Splash with a custom countdown: the app draws it into view. */
    void onAdNotifyCustomCallback(ViewGroup view, int displaySeconds, int countdownSeconds);
}
