package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;

/**
 * An industry icon over the video, shown and clicked like a companion.
 */
public class VASTIcon extends VASTCompanionAd {
    VASTIcon(Element e) {
        super(e, "IconClickThrough", "IconClickTracking");
    }

    public Clicks getIconClicks() {
        return getCompanionClicks();
    }
}
