package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.List;

/**
 * A companion banner: an image (StaticResource) or HTML, with its click-through and trackers.
 */
public class VASTCompanionAd implements Serializable {
    /** Click-through url and click-tracking urls of a companion or an icon. */
    public static class Clicks implements Serializable {
        private String clickThrough;
        private List<String> clickTracking;

        Clicks(Element e, String throughTag, String trackingTag) {
            List<String> through = VASTModel.texts(e, throughTag);
            clickThrough = through.isEmpty() ? null : through.get(0);
            clickTracking = VASTModel.texts(e, trackingTag);
        }

        public String getClickThrough() {
            return clickThrough;
        }

        public List<String> getClickTracking() {
            return clickTracking;
        }
    }

    private int width;
    private int height;
    private String staticResource;
    private String htmlResource;
    private Clicks clicks;

    VASTCompanionAd(Element e, String throughTag, String trackingTag) {
        width = VASTModel.intAttr(e, "width");
        height = VASTModel.intAttr(e, "height");
        List<String> image = VASTModel.texts(e, VAST_DOC_ELEMENTS.staticResource.getValue());
        staticResource = image.isEmpty() ? null : image.get(0);
        List<String> html = VASTModel.texts(e, VAST_DOC_ELEMENTS.htmlResource.getValue());
        htmlResource = html.isEmpty() ? null : html.get(0);
        clicks = new Clicks(e, throughTag, trackingTag);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The HTML the player shows: the resource itself, or the image linked to the click-through. */
    public String getHtml() {
        if (htmlResource != null)
            return htmlResource;
        if (staticResource == null)
            return null;
        return "<html><body style=\"margin:0\"><a href=\"" + clicks.getClickThrough() + "\"><img src=\""
                + staticResource + "\" width=\"100%\"/></a></body></html>";
    }

    public Clicks getCompanionClicks() {
        return clicks;
    }
}
