/*
 * Bridge object for a WebView. Page script can call its three @JavascriptInterface methods,
 * replay, close and download, which forward to onVideoReplay, onAdClose and onDownloadClick. A
 * null listener makes each call a no-op. WebView runs such calls on a background thread, not the
 * UI thread.
 */
package com.valretix.adx.view;

import android.webkit.JavascriptInterface;

import com.valretix.adx.listener.AdxJavaScriptListener;

public class AdxJavaScriptInterface {

    private static final String TAG = "ValretixAds_AdxJavaScriptInterface";
    private AdxJavaScriptListener mJavaScriptListener;

    public AdxJavaScriptInterface(AdxJavaScriptListener javaScriptListener){
        mJavaScriptListener = javaScriptListener;
    }

    @JavascriptInterface
    public void replay() {
        if (mJavaScriptListener != null){
            mJavaScriptListener.onVideoReplay();
        }
    }

    @JavascriptInterface
    public void close() {
        if (mJavaScriptListener != null){
            mJavaScriptListener.onAdClose();
        }
    }

    @JavascriptInterface
    public void download() {
        if (mJavaScriptListener != null){
            mJavaScriptListener.onDownloadClick();
        }
    }
}
