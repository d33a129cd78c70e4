/*
 * Fills placeholder tokens in an ad's click-through URL and tracking URLs with device and ad
 * values. replaceMacro takes the target URL and the four report URL lists of the first AdInfo,
 * runs each string through replaceMarcroStr with the ad id and originality id, and writes the
 * results back into the same AdData. replaceMarcroStr fetches a value only when its token is
 * present, using the channel config, a reflective advertising-id lookup, Settings.Secure, the
 * wlan0 interface, the clock and the WebView user agent.
 */
package com.valretix.adutil.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  宏替换
 */

public class MacroReplace {

    private static final String TAG = "ValretixAds_MacroReplace";

    /**
     * Tokens are matched as literal, case-sensitive text with their braces, and none is a
     * substring of another, so the order of replacement in replaceMarcroStr does not change the
     * result.
     */
    private static final String MARCON_AAID = "{AAID}";
    private static final String MARCON_ANDROID_ID = "{AndroidID}";
    private static final String MARCON_CID = "{CID}";
    private static final String MARCON_CPID = "{CPID}";
    private static final String MARCON_CRID = "{CRID}";
    private static final String MARCON_IMEI = "{IMEI}";
    private static final String MARCON_IP = "{IP}";
    private static final String MARCON_MAC = "{MAC}";
    private static final String MARCON_MAC1 = "{MAC1}";
    private static final String MARCON_OS = "{OS}";
    private static final String MARCON_TS = "{TS}";
    private static final String MARCON_UA = "{UA}";


    /**
     *
     *  这里需要替换TargetUrl字段,ReportClickUrls字段，ReportShowUrls,ReportVideoEndUrls,ReportHtmlCloseUrls一共五个字段
     *
     * @param ctx
     * @param data
     */
    @SuppressLint("LongLogTag")
    public static void replaceMacro(Context ctx, AdData data) {
        // targeturl field
        if(null == data)
            return;
        // Expects getAdInfos() to hold at least one entry, and processes only index 0; the ad id
        // fills {CPID} and the originality id fills {CRID}.
        String targeturl = replaceMarcroStr(ctx,
                data.getAdInfos().get(0).getBasicInfo().getTargetUrl(),
                data.getAdInfos().get(0).getBasicInfo().getAdId(),
                data.getAdInfos().get(0).getBasicInfo().getOriginalityId());
        // An empty target URL comes back as "" from replaceMarcroStr, so the field is written only
        // when there was a URL to rewrite.
        if(!TextUtils.isEmpty(data.getAdInfos().get(0).getBasicInfo().getTargetUrl()))
            data.getAdInfos().get(0).getBasicInfo().setTargetUrl(targeturl);

        // reportdataclickurls field
        if(data.getAdInfos().get(0).getEventTraking().getReportDataClickUrls() != null && !data.getAdInfos().get(0).getEventTraking().getReportDataClickUrls().isEmpty()) {
            // Each list is rebuilt in order, one output per input, with null or empty entries
            // becoming ""; then the old list is cleared and the new one set. A null or empty list
            // is left untouched.
            List<String> listra = new ArrayList<>();
            for (String url : data.getAdInfos().get(0).getEventTraking().getReportDataClickUrls()) {
                String targetUrl1 = replaceMarcroStr(ctx, url,
                        data.getAdInfos().get(0).getBasicInfo().getAdId(),
                        data.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                listra.add(targetUrl1);
            }
            data.getAdInfos().get(0).getEventTraking().getReportDataClickUrls().clear();
            data.getAdInfos().get(0).getEventTraking().setReportDataClickUrls(listra);
        }

        // reportdatashowurls field
        if(data.getAdInfos().get(0).getEventTraking().getReportDataShowUrls() != null && !data.getAdInfos().get(0).getEventTraking().getReportDataShowUrls().isEmpty()) {
            // Same rebuild for the show-report URLs.
            List<String> listrs = new ArrayList<>();
            for (String url : data.getAdInfos().get(0).getEventTraking().getReportDataShowUrls()) {
                String targetUrl1 = replaceMarcroStr(ctx, url,
                        data.getAdInfos().get(0).getBasicInfo().getAdId(),
                        data.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                listrs.add(targetUrl1);
            }
            data.getAdInfos().get(0).getEventTraking().getReportDataShowUrls().clear();
            data.getAdInfos().get(0).getEventTraking().setReportDataShowUrls(listrs);
        }

        // reportdatavideoendurls field
        if(data.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls() != null && !data.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls().isEmpty()) {
            // Same rebuild for the video-end report URLs.
            List<String> listvd = new ArrayList<>();
            for (String url : data.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls()) {
                String targetUrl1 = replaceMarcroStr(ctx, url,
                        data.getAdInfos().get(0).getBasicInfo().getAdId(),
                        data.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                listvd.add(targetUrl1);
            }
            data.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls().clear();
            data.getAdInfos().get(0).getEventTraking().setReportDataVideoEndUrls(listvd);
        }

        // reporthtmlclosetUrls field
        if(data.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls() != null && !data.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls().isEmpty()) {
            // Same rebuild for the HTML-close report URLs.
            List<String> listch = new ArrayList<>();
            for (String url : data.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls()) {
                String targetUrl1 = replaceMarcroStr(ctx, url,
                        data.getAdInfos().get(0).getBasicInfo().getAdId(),
                        data.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                listch.add(targetUrl1);
            }
            data.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls().clear();
            data.getAdInfos().get(0).getEventTraking().setReportHtmlClosetUrls(listch);
        }
    }

    @SuppressLint("LongLogTag")
    private static String encodeUrl(String targetUrl) {
        // Percent-encodes everything after the first "?" as UTF-8 and leaves the part before it as
        // is; a URL without a query is returned unchanged.
        if (!TextUtils.isEmpty(targetUrl)) {
            // "?" is escaped because split takes a regex; trailing empty parts are dropped, so
            // "x?" yields one part and is returned as given.
            String[] split = targetUrl.split("\\?");
            if (split.length > 1) {
                StringBuilder sBuilder = new StringBuilder();
                // Parts after the first are joined without a "?" between them, e.g. "p?a=1?b=2"
                // gives the query text "a=1b=2".
                for (int i = 1; i < split.length; i++) {
                    sBuilder.append(split[i]);
                }
                try {
                    String encoded = URLEncoder.encode(sBuilder.toString(), "UTF-8");
                    sBuilder.setLength(0);
                    sBuilder.append(split[0]);
                    sBuilder.append("?");
                    sBuilder.append(encoded);
                    LogUtil.d(TAG, "encoder-->" + sBuilder.toString());
                    return sBuilder.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If encoding fails, the original URL is returned.
                return targetUrl;
            }
        }
        return targetUrl;
    }

    /**
     * Null or empty input gives "". Each lookup runs only when its token appears, so device ids,
     * the user agent and network interfaces are read only for URLs that ask for them; replace
     * swaps every occurrence of a token.
     */
    private static String replaceMarcroStr(Context ctx, String rawURL,String cpid,String crid) {
        if (TextUtils.isEmpty(rawURL))
            return "";

        if (rawURL.contains(MARCON_AAID)) {
            rawURL = rawURL.replace(MARCON_AAID, getAdvertisingId(ctx));
        }
        if (rawURL.contains(MARCON_ANDROID_ID)) {
            rawURL = rawURL.replace(MARCON_ANDROID_ID, getAndroidId(ctx));
        }
        if (rawURL.contains(MARCON_CID)) {
            rawURL = rawURL.replace(MARCON_CID, getChannel(ctx));
        }
        if (rawURL.contains(MARCON_CPID)) {
            rawURL = rawURL.replace(MARCON_CPID,cpid);
        }
        if (rawURL.contains(MARCON_CRID)) {
            rawURL = rawURL.replace(MARCON_CRID,crid);
        }
        if (rawURL.contains(MARCON_IMEI)) {
            rawURL = rawURL.replace(MARCON_IMEI, ContextUtil.getIMEI(ctx));
        }
        if (rawURL.contains(MARCON_MAC)) {
            // {MAC} gets the address without colons, so "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF", while {MAC1} keeps the colons.
            rawURL = rawURL.replace(MARCON_MAC, getMacAddr().replace(":", ""));
        }
        if (rawURL.contains(MARCON_MAC1)) {
            rawURL = rawURL.replace(MARCON_MAC1, getMacAddr());
        }
        if (rawURL.contains(MARCON_OS)) {
            rawURL = rawURL.replace(MARCON_OS, "" + 0);
        }
        if (rawURL.contains(MARCON_TS)) {
            // {TS} is epoch milliseconds taken when this URL is processed, so the URLs of one ad
            // can carry slightly different values.
            rawURL = rawURL.replace(MARCON_TS, String.valueOf(System.currentTimeMillis()));
        }
        if (rawURL.contains(MARCON_UA)) {
            rawURL = rawURL.replace(MARCON_UA, getUserAgent(ctx));
        }
        return rawURL;
    }
    

    /**
     * 获取渠道标识
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // Gives "" instead of a default when channel_id is missing, so {CID} becomes empty.
        ResourceLoader loader = ResourceLoader.getDefault(context.getApplicationContext());
        String configChannel = loader.getConfig("channel_id");
        return TextUtils.isEmpty(configChannel)?"":configChannel;
    }


    /**
     * Reaches the Play services advertising-id client by reflection, so the code runs without that
     * library at compile time; a missing class or a failing call is caught, and "" is returned.
     */
    private static String getAdvertisingId(Context context){
        String advertisingId = "";
        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            if(advertisingIdClientClass == null || infoClass == null){
                return advertisingId;
            }
            Method getAdvertisingIdInfo = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, so it is invoked with a null receiver; the Info
            // object it returns supplies getId.
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);
            Method getId = infoClass.getMethod("getId");
            advertisingId = (String) getId.invoke(adInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return advertisingId;
    }

    /**
     * android 4.2以上获取默认UA
     * @param context
     * @return
     */
    private static String getUserAgent(Context context){
        // API 17 and later use the static default user agent; older versions build a WebView only
        // to read its settings string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return WebSettings.getDefaultUserAgent(context);
        } else {
            WebView webView = new WebView(context);
            return webView.getSettings().getUserAgentString();
        }
    }

    /**
     * Only the interface named wlan0, matched without regard to case, is considered, and the first
     * match decides the result.
     */
    private static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address gives "" rather than the fallback
                // below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. byte 0x0A gives
                    // "0A:"; the trailing colon is removed next.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when no wlan0 interface exists or the enumeration throws.
        return "02:00:00:00:00:00";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context){
        // Reads ANDROID_ID from the secure settings table through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
