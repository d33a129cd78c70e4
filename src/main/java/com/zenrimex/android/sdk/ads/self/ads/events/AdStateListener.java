/*
 * Callback contract for ad state events: readiness, skip, completion, error, click and show or
 * hide, most carrying a message.
 */
package com.zenrimex.android.sdk.ads.self.ads.events;

public interface AdStateListener {
	public void onReady(String message);
	public void onSkip(String message);
    public void onComplete(String message);
    public void onError(String message);
    public void onClick(String message);
    public void onShow();
    public void onHide();
}
