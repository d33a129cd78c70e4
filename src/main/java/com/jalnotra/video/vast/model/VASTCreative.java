package com.jalnotra.video.vast.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * One Linear creative: media files, tracking events, clicks, skip offset and icons.
 */
public class VASTCreative implements Serializable {
    private int sequence;
    private int skipOffset = -1;
    private List<VASTMediaFile> mediaFiles = new ArrayList<VASTMediaFile>();
    private EnumMap<TRACKING_EVENTS_TYPE, List<String>> tracking =
            new EnumMap<TRACKING_EVENTS_TYPE, List<String>>(TRACKING_EVENTS_TYPE.class);
    private String clickThrough;
    private List<String> clickTracking;
    private VASTIcon icon;
    private VASTMediaFile picked;

    VASTCreative(Element creative, Element linear) {
        sequence = VASTModel.intAttr(creative, "sequence");
        skipOffset = parseOffset(linear.getAttribute("skipoffset"));
        NodeList files = linear.getElementsByTagName(VAST_DOC_ELEMENTS.mediaFile.getValue());
        for (int i = 0; i < files.getLength(); i++)
            mediaFiles.add(new VASTMediaFile((Element) files.item(i)));
        NodeList events = linear.getElementsByTagName(VAST_DOC_ELEMENTS.tracking.getValue());
        for (int i = 0; i < events.getLength(); i++) {
            Element e = (Element) events.item(i);
            try {
                TRACKING_EVENTS_TYPE type = TRACKING_EVENTS_TYPE.valueOf(e.getAttribute("event"));
                if (!tracking.containsKey(type))
                    tracking.put(type, new ArrayList<String>());
                tracking.get(type).add(com.jalnotra.video.web.VideoAd2.getElementValue(e));
            } catch (IllegalArgumentException unknownEvent) {
                // events the player does not report
            }
        }
        List<String> through = VASTModel.texts(linear, VAST_DOC_ELEMENTS.clickThrough.getValue());
        clickThrough = through.isEmpty() ? null : through.get(0);
        clickTracking = VASTModel.texts(linear, VAST_DOC_ELEMENTS.clickTracking.getValue());
        NodeList icons = linear.getElementsByTagName(VAST_DOC_ELEMENTS.icon.getValue());
        if (icons.getLength() > 0)
            icon = new VASTIcon((Element) icons.item(0));
    }

    /** "HH:MM:SS" in seconds; -1 when absent or given in percent. */
    static int parseOffset(String offset) {
        if (offset == null || !offset.matches("\\d+:\\d+:\\d+(\\.\\d+)?"))
            return -1;
        String[] p = offset.split("[:.]");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    public int getSequence() {
        return sequence;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public List<VASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<String> getTrackingUrls(TRACKING_EVENTS_TYPE type) {
        return tracking.get(type);
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public VASTIcon getIcon() {
        return icon;
    }

    public void setPickedMediaFile(VASTMediaFile file) {
        picked = file;
    }

    public String getPickedVideoUrl() {
        return picked == null ? null : picked.getUrl();
    }

    public int getPickedVideoWidth() {
        return picked == null ? 0 : picked.getWidth();
    }

    public int getPickedVideoHeight() {
        return picked == null ? 0 : picked.getHeight();
    }
}
