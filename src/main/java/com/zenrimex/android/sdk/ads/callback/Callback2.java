/*
 * Callback contract delivering a string result and, through a separate method, a completion
 * signal.
 */
package com.zenrimex.android.sdk.ads.callback;

public interface Callback2 {
    void onResult(String result);

    void onDone();
}
