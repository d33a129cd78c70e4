/*
 * Turns a VAST XML string into ad models. process() resets state, then parseString() and
 * parseWrapper() parse the document and follow each VASTAdTagURI over the network, appending every
 * VAST element to mergedXml. process() then cuts mergedXml into Ad segments, builds a VASTModel
 * from each and keeps those the selector-based check accepts. Result codes: 0 success, 2 wrapper
 * fetch failed, 3 unparsable document or no Ad found, 5 no valid model, 6 wrapper chain too deep.
 */
package com.jalnotra.video.vast.parser;

import com.jalnotra.mraid.MraidView;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.vast.model.VAST_DOC_ELEMENTS;
import com.jalnotra.video.web.VideoAd2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Not thread-safe: validModels and mergedXml are instance state that process() overwrites or
 * refills on each call.
 */
public final class VASTParser
{
  /**
   * Null before any process() call and after one that fails before splitting ads; otherwise it
   * holds the accepted models, possibly empty.
   */
  private ArrayList validModels;
  /**
   * Every document of the wrapper chain that process() is parsing, cleared when it starts.
   */
  private StringBuilder mergedXml = new StringBuilder(500); // 供读取嵌套的xml文本
  private MediaFileSelector selector;

  public VASTParser(MediaFileSelector selector)
  {
    this.selector = selector;
  }

  /**
   * Parse Wrapper XML.
   */
  private int parseWrapper(InputStream inputStream, int count)
  {
    // The depth count starts at 0, so at most five documents are parsed: the input and four
    // wrappers. A fifth wrapper's stream is opened, then closed unparsed with code 6.
    int r = 0;
    AdNetworkUtil.logInfo("processUri");
    if (count < 5)
    {
      Document doc = parseDocument(inputStream); // 读取当前VAST doc
      try
      {
        // Each level closes its own stream as soon as it is parsed, before any recursion opens the
        // next.
        inputStream.close();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
      if (doc == null)
      {
        r = 3;
      } else
      {
        AdNetworkUtil.logInfo("About to merge doc into main doc.");
        String str = VideoAd2.nodeToString(doc.getElementsByTagName("VAST").item(0));
        this.mergedXml.append(str); // 将本次返回xml文本累加到全文中                                 
        AdNetworkUtil.logInfo("Merge successful.");
        // Only the first VASTAdTagURI is followed; a document without one ends the chain with 0.
        NodeList nodelist = doc.getElementsByTagName(VAST_DOC_ELEMENTS.vastAdTagURI.getValue());
        if ((nodelist != null) && (nodelist.getLength() != 0))
        {
          AdNetworkUtil.logInfo("Doc is a wrapper. ");
          String wrapperUrl = VideoAd2.getElementValue(nodelist.item(0));
          AdNetworkUtil.logInfo("Wrapper URL: " + wrapperUrl);
          InputStream newstream = null;
          try
          {
            URL url = new URL(wrapperUrl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            newstream = conn.getInputStream();
          } catch (Exception e)
          {
            // A bad URL or failed connection returns 2, and process() then returns before using
            // what mergedXml already holds.
            r = 2;
            e.printStackTrace();
            return r;
          }
          return parseWrapper(newstream, count + 1);
        }
      }
    } else
    {
      r = 6;
      try
      {
        inputStream.close();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
      AdNetworkUtil.logInfo("VAST wrapping exceeded max limit of 5");
    }
    return r;
  }

  /**
   * Parse VAST XML.
   */
  private int parseString(String xmlString, int count)
  {
    // Encodes with the platform default charset and starts the chain at depth 0.
    InputStream is = null;
    try
    {
      is = new ByteArrayInputStream(xmlString.getBytes(Charset.defaultCharset().name()));
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return parseWrapper(is, 0);
  }

  // 将输入流转换为XML-DOM对象
  private static Document parseDocument(InputStream inputStream)
  {
    AdNetworkUtil.logInfo("About to create doc from InputStream");
    Document doc = null;
    try
    {
      // Any parse or setup failure yields null, which parseWrapper turns into code 3.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Keep external entities out of documents fetched from the network
      try
      {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception unsupported)
      {
        // the parser does not support these features
      }
      DocumentBuilder dbuilder = factory.newDocumentBuilder();
      doc = dbuilder.parse(inputStream);
      // normalize() merges adjacent text nodes so element values read as one string.
      doc.getDocumentElement().normalize();
      AdNetworkUtil.logInfo("Doc successfully created.");
    } catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return doc;
  }

  // 将xml文本处理为多个<Ad></Ad>标识的xml文本集，逐个解析<Ad></Ad>文本为 VAST 模型
  public final int process(String xmlString)
  {
    AdNetworkUtil.logInfo("process");
    // Reset first, so a call that fails in parsing leaves validModels null instead of the previous
    // result.
    this.validModels = null;
    this.mergedXml.setLength(0);
    int r = parseString(xmlString, 0);
    // Codes 2, 3 and 6 from the chain are returned unchanged.
    if (r != 0) // 解析失败
      return r;
    ArrayList multi_ad_xmls = new ArrayList(); // 暂存xml文本的每个<ad>信息文本段落
    ArrayList models = null;
    String tmp = mergedXml.toString(), tmp1 = "";
    int end = 0;
    // Ad segments are cut from mergedXml, so the ads of fetched wrapper documents are parsed too.
    // Both indexes advance by one so the next search starts past the last match. Example:
    // "<Ad>a</Ad><Ad>b</Ad>" yields "<Ad>a</Ad>", then "<Ad>b</Ad>".
    for (int start = 0; start != -1 && end != -1; start++, end++)
    {
      int from = start;
      start = tmp.indexOf("<Ad>", from);
      // the earlier of "<Ad>" and "<Ad ...>", as a wrapper and its ad may use either
      int withAttributes = tmp.indexOf("<Ad ", from);
      if (start == -1 || (withAttributes != -1 && withAttributes < start))
        start = withAttributes;
      // Closing tags are matched in order from the previous match, pairing the nth opening tag
      // with the nth closing one.
      end = tmp.indexOf("</Ad>", end);
      if (start == -1 || end == -1)
        break;
      tmp1 = tmp.substring(start, end) + "</Ad>";
      AdNetworkUtil.logInfo(tmp1);
      multi_ad_xmls.add(VideoAd2.stringToDocument(tmp1));
    }

    try
    {
      models = new ArrayList();
      for (int i = 0; i < multi_ad_xmls.size(); i++)
      {
        com.jalnotra.video.vast.model.VASTModel model = new VASTModel((Document) multi_ad_xmls.get(i));
        if (!model.getCreativeList().isEmpty())
        {
          AdNetworkUtil.logInfo("model=" + model.getCreativeList().get(0));
          AdNetworkUtil.logInfo("getSequence=" + ((VASTCreative) model.getCreativeList().get(0)).getSequence());
        }
        // Only models accepted with the selector are kept; their picked video URL, width and
        // height come from the first creative.
        if (MraidView.MessageHelper.isValidModel(model, this.selector))
        {
          models.add(model);
          model.setPickedMediaFileURL(((VASTCreative) model.getCreativeList().get(0)).getPickedVideoUrl());
          model.setVideoWidth(((VASTCreative) model.getCreativeList().get(0)).getPickedVideoWidth());
          model.setVideoHeight(((VASTCreative) model.getCreativeList().get(0)).getPickedVideoHeight());
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    // Example: two Ad segments, neither valid, give 5; no segment at all gives 3; otherwise r
    // stays 0.
    if (multi_ad_xmls.isEmpty())
      r = 3;
    else if (models.isEmpty())
      r = 5;
    this.validModels = models;
    return r;
  }

  /**
   * Returns the stored list itself, from the last process() call.
   */
  public final ArrayList getValidModels()
  {
    return this.validModels;
  }
}
