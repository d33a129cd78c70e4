package com.jalnotra.video;

/**
 * Callbacks to the app. onReceivedVideo gets null unless raw VAST mode was chosen.
 */
public interface AdViewVideoInterface {
    void onReceivedVideo(String vast);

    void onFailedReceivedVideo(String message);

    void onVideoStartPlayed();

    void onPlayedError(String error);

    void onVideoFinished();

    void onVideoReady();

    void onVideoClosed();
}
