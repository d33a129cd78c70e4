package com.jalnotra.video.vast.model;

/**
 * The linear tracking events the player reports.
 */
public enum TRACKING_EVENTS_TYPE {
    creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, skip, close, pause, resume
}
