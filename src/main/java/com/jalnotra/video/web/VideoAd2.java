package com.jalnotra.video.web;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * XML helpers for the VAST parser, and the tracking pings.
 */
public final class VideoAd2 {
    private VideoAd2() {
    }

    public static String nodeToString(Node node) {
        try {
            StringWriter sw = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The trimmed text of an element, CDATA included; null for no node. */
    public static String getElementValue(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    public static Document stringToDocument(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls each tracking url once on its own thread. */
    public static void fireUrls(List<String> urls) {
        if (urls == null)
            return;
        for (String url : urls)
            if (url != null && url.length() > 0)
                new UrlPingThread(url).start();
    }
}
