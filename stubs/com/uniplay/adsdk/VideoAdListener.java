// Stand-in for the Uniplay ad SDK's video listener (com.uniplay.adsdk.VideoAdListener).
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int position, int percent);

    void onVideoAdFailed(String message);

    void onVideoAdComplete();

    void onVideoAdClose();
}
