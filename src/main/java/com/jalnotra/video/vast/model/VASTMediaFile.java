package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * One MediaFile of a linear creative.
 */
public class VASTMediaFile implements Serializable {
    private String url;
    private String type;
    private int width;
    private int height;

    VASTMediaFile(Element e) {
        url = com.jalnotra.video.web.VideoAd2.getElementValue(e);
        type = e.getAttribute("type");
        width = VASTModel.intAttr(e, "width");
        height = VASTModel.intAttr(e, "height");
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
