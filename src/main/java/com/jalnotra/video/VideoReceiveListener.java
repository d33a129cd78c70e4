package com.jalnotra.video;

/**
 * Called through ReceiveHandler, on the thread whose Looper that handler is bound to.
 */
public interface VideoReceiveListener {
    void onReceivedVideo(String resp, int duration);

    void onFailedReceived(int error_code, String msg);
}
