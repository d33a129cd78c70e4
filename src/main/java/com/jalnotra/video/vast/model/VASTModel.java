package com.jalnotra.video.vast.model;

import com.jalnotra.video.web.VideoAd2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One Ad of a VAST document: impressions, error urls, linear creatives and a companion.
 */
public class VASTModel implements Serializable {
    private List<String> impressions;
    private List<String> errorUrls;
    private ArrayList creativeList = new ArrayList();
    private VASTCompanionAd companionAd;
    private String pickedMediaFileURL;
    private int videoWidth;
    private int videoHeight;

    public VASTModel(Document doc) {
        Element ad = doc.getDocumentElement();
        impressions = texts(ad, VAST_DOC_ELEMENTS.impression.getValue());
        errorUrls = texts(ad, VAST_DOC_ELEMENTS.error.getValue());
        NodeList linears = ad.getElementsByTagName(VAST_DOC_ELEMENTS.linear.getValue());
        for (int i = 0; i < linears.getLength(); i++) {
            Element linear = (Element) linears.item(i);
            creativeList.add(new VASTCreative((Element) linear.getParentNode(), linear));
        }
        NodeList companions = ad.getElementsByTagName(VAST_DOC_ELEMENTS.companion.getValue());
        if (companions.getLength() > 0)
            companionAd = new VASTCompanionAd((Element) companions.item(0),
                    "CompanionClickThrough", "CompanionClickTracking");
    }

    static int intAttr(Element e, String name) {
        try {
            return Integer.parseInt(e.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The trimmed texts of the named elements under e, empty ones left out. */
    static List<String> texts(Element e, String tag) {
        List<String> list = new ArrayList<String>();
        NodeList nodes = e.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = VideoAd2.getElementValue(nodes.item(i));
            if (text != null && text.length() > 0)
                list.add(text);
        }
        return list;
    }

    public ArrayList getCreativeList() {
        return creativeList;
    }

    public void setCreativeList(ArrayList list) {
        creativeList = list;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public VASTCompanionAd getCompanionAd() {
        return companionAd;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String url) {
        pickedMediaFileURL = url;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }
}
