/*
 * Callbacks that MediaAD raises for a rewarded media ad: load result, playback start, dismissal,
 * granted reward, click, exposure and close.
 */
package com.zenrimex.android.sdk.ads.self.ads.media;

public interface MediaListener {
	public void onLoaded(String message);
	public void onFailed(String message);

	public void onPlay();

	public void onDismiss();

	public void onRewardGranted(String orderId, String rewardCt, String rewardName);

	public void onClosed();
	public void onClicked(String message);
	public void onExpose();
}
