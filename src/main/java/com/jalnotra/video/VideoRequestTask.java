package com.jalnotra.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalnotra.mraid.MraidView;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdResponse;
import com.jalnotra.util.AdNetworkUtil;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the request executor. It builds the ad request and posts one result to the handler: what
 * 1 with an AdBean, or what 2 with a message.
 */
public final class VideoRequestTask implements Runnable {
    private Context context = null;
    private String positionId = null;
    private String appId = null;
    private String deviceId = "";
    private ReceiveHandler handler = null;
    private int adType;

    public VideoRequestTask(Context context, String positionId,String appId,
                            VideoReceiveListener listener, int adType) {
        // The device id is read once, on the constructing thread.
        deviceId= AdNetworkUtil.getDeviceId(context);
        this.positionId = positionId;
        this.appId=appId;
        this.context = context;
        this.adType = adType;
        this.handler = new ReceiveHandler(listener);
    }

    /**
     * "res" equal to 1 means success. Then "ac" is the ad count and "ad" is the ad array as raw
     * text. Any other value, or a missing "res" (read as 0), keeps only the "mg" message.
     * Malformed JSON returns an AdResponse with nothing set.
     */
    private static AdResponse parseResponse(String json) {
        AdResponse adsResponse = new AdResponse();
        JSONObject response;
        try {
            response = new JSONObject(json);
            int res_code = response.optInt("res", 0); // 1 -- success
            if (res_code != 1) {
                adsResponse.setResult(res_code);
                adsResponse.setMessage(response.optString("mg",
                        null));
            } else {
                adsResponse.setResult(res_code);
                adsResponse.setAdCount(response.optInt("ac",
                        0));
                adsResponse.setAdsJson(response.optString("ad", null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adsResponse;
    }

    /**
     * Null input gives null. Each array entry becomes an AdBean, and missing keys take the
     * defaults shown: type 0, orientation 1, duration 30. An exception stops the loop but keeps
     * the beans added before it.
     */
    private ArrayList parseAds(String responseAds) {

        if (responseAds == null)
            return null;
        ArrayList ads = new ArrayList();
        try {
            JSONArray array = new JSONArray(responseAds);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                AdBean bean = new AdBean();

                bean.setAdId(object.optString("adi",
                        null));

                bean.setAdType(Integer.valueOf(object.optInt("at",
                        0)));

                bean.setVastXml(object.optString("xs",
                        null));

                bean.setPositionId(positionId);

                bean.setDownloadAppName(object.optString("dan",
                        null));

                bean.setDownloadAppIcon(object.optString("dai", null));

                bean.setDownloadPackageName(object.optString("dpn",null));

                bean.setDownloadAppSize(Integer.valueOf(object.optInt("das", 0)));

                bean.setAdLink(object.optString("al",null));

                bean.setOrientation(object.optInt("ro",
                        1));

                bean.setVideoDuration(object.optInt("vt", 30));
                // Video sources are set only when "vs" is a non-empty array.
                JSONArray volist = object.optJSONArray("vs");
                if (volist != null && volist.length() > 0) {
                    String[] vast = new String[volist.length()];
                    for (int j = 0; j < volist.length(); j++) {
                        vast[j] = volist.getString(j);
                    }
                    bean.setVideoSources(vast);
                }

                if (object.has("as")) {
                    // ad size given as "<width>x<height>"
                    String raw = object.optString("as",
                            null);
                    // "640x480" gives width 640 and height 480. The regex admits only digits, so
                    // the catch handles values too large for an int, which get the fixed sizes
                    // below.
                    if (raw.matches("(\\d)+x(\\d)+")) {
                        try {
                            bean.setAdHeight(Integer.valueOf(raw.split("x")[1]));
                            bean.setAdWidth(Integer.valueOf(raw.split("x")[0]));

                        } catch (Exception e) {
                            bean.setAdHeight(Integer.valueOf(320));
                            bean.setAdWidth(Integer.valueOf(50));
                        }
                    }
                }
                // "es" is an object mapping event names to URL arrays. "ec" is a plain array of
                // click URLs.
                JSONArray ec = object.optJSONArray("ec");
                JSONObject es = object.optJSONObject("es");
                bean = parseExt(es, bean);
                bean = parseExt(ec, bean);
                ads.add(bean);

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ads;

    }

    /**
     * True only when the body parses as JSON and "res" equals 1.
     */
    private static boolean isVaildAd(String responseBody) {
        int result = 0;
        JSONObject object;
        try {
            object = new JSONObject(responseBody);
            result = object.optInt("res", 0);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result == 1;
    }

    /**
     * Null input returns the bean unchanged. An object fills extEvents, one entry per non-empty
     * key. An array fills extClicks under the key "0". A non-array value or a non-string element
     * throws ClassCastException, which this method does not catch.
     */
    private static AdBean parseExt(Object obj, AdBean ad) {
        HashMap<String, String[]> str = new HashMap<String, String[]>();
        if (obj==null) {
            return ad;
        }

        try {
            if (obj instanceof JSONObject) {
                Iterator<String> iterator = ((JSONObject) obj).keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key != null && key.length() > 0) {
                        JSONArray array = (JSONArray) ((JSONObject) obj).opt(key);
                        String[] val = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            val[i] = (String) array.get(i);
                        }

                        str.put(key, val);
                        // The same map is passed on every key, so it holds all keys by the end.
                        ad.setExtEvents(str);
                    }
                }
            } else if (obj instanceof JSONArray) {
                String[] val = new String[((JSONArray) obj).length()];
                for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                    val[i] = (String) ((JSONArray) obj).get(i);
                }
                str.put("0", val);
                ad.setExtClicks(str);
            } else {
                AdNetworkUtil.logInfo("Format error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ad;
    }

    @Override
    public final void run() {
        Bundle data = new Bundle();
        try {
            String resp = null;
            AdRequest request = new AdRequest();
            // context must be an Activity for this cast. Any exception here is caught by the outer
            // handler and only printed.
            int[] screenSize = AdNetworkUtil.getScreenSize((Activity) context, true);
            // Request time in seconds, sent as "ti".
            long time = System.currentTimeMillis() / 1000L;
            String[] userAgentInfo = AdNetworkUtil.getUserAgentInfo(context);
            request.setBundleId(context.getPackageName());
            request.setAppName(URLEncoder.encode(AdNetworkUtil.getAppName(context), Charset.forName("UTF-8").name()));
            request.setSdkVersion(Integer.valueOf(AdNetworkUtil.SDK_VERSION));
            request.setAppVersion(AdNetworkUtil.getAppVersion(context));
            request.setPositionId(positionId);
            request.setAppId(appId);
            request.setSystemType(Integer.valueOf(0));
            request.setSdkType(Integer.valueOf(5));
            request.setAdType(adType);
            // Ad size is joined with an uppercase "X". Resolution below uses a lowercase "x".
            request.setAdSize(screenSize[0] + "X" + screenSize[1]);
            request.setAdCount(Integer.valueOf(1));
            request.setServiceProvider(Integer.valueOf(AdNetworkUtil.getServiceProvider(context)));
            request.setAndroidId(AdNetworkUtil.getAndroidId(context));
            request.setRouteType(Integer.valueOf(1));
            String userAgent;
            if (userAgentInfo != null) {
                userAgent = URLEncoder.encode(userAgentInfo[1], Charset.forName("UTF-8").name());
            } else {
                request.setUserAgentName("");
                userAgent = "";
            }
            request.setUserAgent(userAgent);
            String[] location = AdNetworkUtil.getLocation(context);
            if (location != null) {
                request.setLatitude("" + location[0]);
                request.setLongitude("" + location[1]);
            }
            request.setDeviceType(URLEncoder.encode(AdNetworkUtil.getDeviceType(), Charset.forName("UTF-8").name()));
            request.setDeviceBrand(URLEncoder.encode(AdNetworkUtil.getDeviceBrand(), Charset.forName("UTF-8").name()));
            request.setUdid(AdNetworkUtil.getUdid(context));
            request.setNetworkType(AdNetworkUtil.getNetworkType(context));
            request.setOsVersion(AdNetworkUtil.getOsVersion());
            request.setResolution(screenSize[0] + "x" + screenSize[1]);
            request.setInstalledPackages(AdNetworkUtil.getInstalledPackages(context));
            request.setCarrierName(AdNetworkUtil.getCarrierName(context));
            request.setCarrierCode(AdNetworkUtil.getCarrierCode(context));
            request.setOrientationInfo(AdNetworkUtil.getOrientationInfo(context));
            request.setLanguage(AdNetworkUtil.getLanguage());
            request.setDeviceId(deviceId);
            request.setTime(String.valueOf(time));
            request.setDeviceSerial(AdNetworkUtil.getDeviceSerial(context));
            request.setDensity(Double.valueOf(AdNetworkUtil.getDensity(context)));
            // The token is built from the request as filled so far. Battery, set after this line,
            // is not yet in the request.
            request.setToken(AdNetworkUtil.makeBIDMd5Token(request));
            request.setBattery(AdViewVideoManager.batteryLevel);
            boolean bNetworkOK = AdNetworkUtil.isNetworkAvailable(this.context);

            // With no network the task fails at once, before any throttle check or HTTP call.
            if (!bNetworkOK) {
                data.putString("msg", "请检查网络是否流畅");
                MraidView.MessageHelper.sendMessage(handler,
                        2, data);
                return;
            }
            // requests less than 3 seconds apart are rejected
            SharedPreferences shared = MraidView.MessageHelper.getPreferences(this.context, "video_req");
            if (shared!=null) {
                Long before = shared.getLong("req_time",0);
                if (System.currentTimeMillis() - before <= 3000) {
                    data.putString("msg", "请求间隔过短");
                    MraidView.MessageHelper.sendMessage(handler,
                            2, data);
                    return;
                }
            }
            String inputParams = "bi=" + request.getBundleId() + "&an=" + request.getAppName()
                    + "&aid=" + request.getAppId() + "&posId=" + request.getPositionId()
                    + "&sv=" + request.getSdkVersion() + "&av=" + request.getAppVersion()
                    + "&sy=" + request.getSystemType() + "&st=" + request.getSdkType()
                    + "&as=" + request.getAdSize() + "&ac=" + request.getAdCount()
                    + "&at=" + request.getAdType() + "&se=" + request.getServiceProvider()
                    + "&ti=" + request.getTime() + "&ud=" + request.getUdid()
                    + "&to=" + request.getToken() + "&re=" + request.getResolution()
                    + "&ro=" + request.getRouteType() + "&dt=" + request.getDeviceType()
                    + "&db=" + request.getDeviceBrand() + "&lat=" + request.getLatitude()
                    + "&lon=" + request.getLongitude() + "&nt=" + request.getNetworkType()
                    + "&du=" + request.getDuValue() + "&gd=" + request.getGdValue()
                    + "&ua=" + request.getUserAgent() + "&pks=" + request.getInstalledPackages()
                    + "&andid=" + request.getAndroidId() + "&deny=" + request.getDensity()
                    + "&bty=" + request.getBattery();
            // A null response is reported as "GET_AD_ERROR".
            resp = AdNetworkUtil.getResponse(AdNetworkUtil.VIDEO_REQUEST_URL, inputParams);
            if (resp == null) {
                data.putString("msg", "GET_AD_ERROR");
                MraidView.MessageHelper.sendMessage(handler,
                        2, data);
                return;
            }
            // On failure, the server's "mg" replaces the body as the message. An unparseable body
            // is sent as the message itself.
            if (!isVaildAd(resp)) {
                try {
                    JSONObject object = new JSONObject(resp);
                    if (object.has("mg")) {
                        resp = object.optString("mg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data.putString("msg", resp);
                MraidView.MessageHelper.sendMessage(handler,
                        2, data);
            } else {
                AdResponse response = parseResponse(resp);
                ArrayList ads = parseAds(response.getAdsJson());

                // A missing or empty ad list, or one emptied by a parse error, is reported as
                // "NO_FILL".
                if (ads == null || ads.isEmpty()) {
                    data.putString("msg", "NO_FILL");
                    MraidView.MessageHelper.sendMessage(handler,
                            2, data);
                    return;
                }
                // Only the first ad is used, even when the server returns more.
                AdBean adbean = (AdBean)ads.get(0);
                // Type 7 ads are passed on without a VAST check. Every other type needs a
                // non-empty "xs".
                if (adbean.getAdType() == 7) {
                    data.putSerializable("adsBean", adbean);
                    MraidView.MessageHelper.sendMessage(handler,
                            1, data);
                } else {
                    if(adbean.getVastXml() == null || adbean.getVastXml().length()<=0) {
                        data.putString("msg", "GET_AD_FAILED");
                        MraidView.MessageHelper.sendMessage(handler,
                                2, data);
                    }else {
                        data.putSerializable("adsBean", adbean);
                        MraidView.MessageHelper.sendMessage(handler,
                                1, data);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns. It stores the current time in
            // milliseconds.
            MraidView.MessageHelper.savePreference(this.context, "video_req", "req_time", System.currentTimeMillis());
        }
    }
}
