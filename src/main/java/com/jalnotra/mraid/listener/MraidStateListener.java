package com.jalnotra.mraid.listener;

import android.webkit.WebResourceResponse;

import com.jalnotra.mraid.MraidView;

/**
 * State of an ad page and the urls it loads.
 */
public interface MraidStateListener {
    void mraidViewLoaded(MraidView view);

    void mraidViewExpand(MraidView view);

    void mraidViewClose(MraidView view);

    /** A link the page opens: an mraid:// command or a click. */
    void onShouldOverride(String url);

    /** A resource the page loads; null lets the web view fetch it. */
    WebResourceResponse onShouldIntercept(String url);
}
