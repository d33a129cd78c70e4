package com.valretix.listener;

/**
 * The callback of request active video ads data.
 */
public interface LenovoVideoListener extends VideoEventListener {

    /**
     * Adds a start callback on top of all the common video events.
     */
    void onLenovoStart(String blockId);
}
