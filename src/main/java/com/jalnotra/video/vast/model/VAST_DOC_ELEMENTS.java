package com.jalnotra.video.vast.model;

/**
 * Element names of a VAST document.
 */
public enum VAST_DOC_ELEMENTS {
    vastAdTagURI("VASTAdTagURI"), impression("Impression"), error("Error"), linear("Linear"),
    mediaFile("MediaFile"), tracking("Tracking"), clickThrough("ClickThrough"), clickTracking("ClickTracking"),
    companion("Companion"), icon("Icon"), staticResource("StaticResource"), htmlResource("HTMLResource");

    private final String value;

    VAST_DOC_ELEMENTS(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
