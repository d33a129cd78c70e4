/*
 * Builds and sends the SDK's HTTP traffic through one shared HttpNetClient, held by a lazily
 * created singleton. getConfig assembles a JSON body from imp, app, device, user and extra
 * sections and signs it with the AUTHORIZATION header from buildHeader. makeRequest passes a 200
 * body to parseConfig. parseConfig caches the data in preferences, may feed the acceptance tool,
 * and reports a result map to the AdRequestStateListener. Other entry points send report URLs
 * without returning a result, resume file downloads through a .tmp file with a Range header, and
 * estimate the clock offset from the server's Date header.
 */
package com.valretix.adutil.network;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.Exceptions;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.AdUtils;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.http.HttpNetClient;
import com.valretix.common.http.builder.Headers;
import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.call.Callback;
import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.core.io.JsonContent;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.EncryptUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.SystemUtil;
import com.valretix.common.utils.UDIDUtil;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network method returns before its request finishes. Results arrive only through the
 * Callback and listener methods, never as return values.
 */
public class HttpHelper {

    /**
     * Preference keys for cached config JSON. The plain keys hold TYPE_AGGR configs and the DSP_
     * keys hold the other API type. Native keys get the block id appended, e.g. NATIVE_DATA with
     * block "b1" becomes "native_datab1".
     */
    public static final String SPLASH_DATA = "splash_data";
    public static final String INTERSTITIAL_DATA = "interstitial_data";
    public static final String VIDEO_DATA = "video_data";
    public static final String NATIVE_DATA = "native_data";

    public static final String DSP_SPLASH_DATA = "dsp_splash_data";
    public static final String DSP_INTERSTITIAL_DATA = "dsp_interstitial_data";
    public static final String DSP_VIDEO_DATA = "dsp_video_data";
    public static final String DSP_NATIVE_DATA = "dsp_native_data";

    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * Sent as providerId in every config body and mixed into the signed AUTHORIZATION header.
     */
    private static final String PROVIDER_ID = "1";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HttpHelper sInstance;

    private HttpNetClient mClient;
    /**
     * Numeric brand code sent as device.brand. It stays 0 when the cleaned brand matches none of
     * the strings in getDeviceJSONObj.
     */
    private int brandInt = 0;
    /**
     * Cached user agent. It stays empty, and is sent empty, until getDeviceJSONObj runs on the
     * main thread.
     */
    private String userAgent="";

    private HttpHelper() {
        mClient = new HttpNetClient();
    }



    /**
     * The first check skips the lock once the instance exists. The second check under the class
     * lock makes sure two racing threads create only one instance.
     */
    public static HttpHelper getInstance() {
        if (null == sInstance) {
            synchronized (HttpHelper.class) {
                if (null == sInstance) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the config request for one ad slot and starts it without waiting. apiType picks the
     * endpoint and the cache keys, and adType is echoed back in every listener call. adList is
     * passed through unchanged inside extra. onRequestStart fires before the network call, so the
     * listener sees the start before any success or failure.
     */
    public void getConfig(int apiType, final int adType, String appKey, final String ourBlockId, String adList,
                          AdRequestStateListener listener) {

        // 1、生成请求地址
        final String url = getRequestUrl(apiType);
        // 2、生成body请求数据
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("providerId", PROVIDER_ID);
        dataMap.put("adType", adType);
        dataMap.put("imp", getImpJsonObj(ourBlockId));
        dataMap.put("app", getAppJsonObj(appKey));
        dataMap.put("device", getDeviceJsonObj());
        dataMap.put("user", getUserJsonObj());
        dataMap.put("extra", getExtraJsonObj(adList));
        // isTest is fixed at 0 for every request built here.
        dataMap.put("isTest", 0);

        // The keys come from a HashMap, so the field order of the JSON body is not fixed between
        // runs.
        final String entity = genEntity(dataMap);

        final JsonContent content = new JsonContent(entity);

        LogUtil.i(TAG, "get config url-->" + url);
        LogUtil.i(TAG, "get config entity-->" + entity);

        final Request request = new Request.Builder().url(url).method(Connection.Method.POST)
                .headers(buildHeader()).content(content).build();

        if (listener!=null){
            listener.onRequestStart();
        }

        makeRequest(apiType, adType, ourBlockId, request, listener);
    }

    /**
     * Maps transport outcomes to listener results. A 200 with a body goes on to parseConfig, and a
     * 200 with no body is CONFIG_ERROR. Any other status, or an exception from the client, is
     * REQUEST_CONFIG_FAILED.
     */
    private void makeRequest(final int apiType, final int adType,
                             final String ourBlockId, Request request,
                             final AdRequestStateListener listener) {
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                int code = response.getCode();
                if (code == 200) {
                    String responseStr = response.getBody();
                    if (responseStr != null) {
                        LogUtil.d(TAG, "get ad config response-->" + responseStr);
                        parseConfig(apiType, adType, ourBlockId, responseStr, listener);
                    } else {
                        LogUtil.e(TAG, "reponse body --> null");
                        if (listener != null) {
                            listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                        }
                    }
                } else {
                    Exceptions.error("response code not 200。code-->" + code);
                    if (listener != null) {
                        listener.onRequestFailed(adType, ValretixAdsError.REQUEST_CONFIG_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Exceptions.error("INTERNAL ERROR：Please check your Internet Environment");
                if (listener != null) {
                    listener.onRequestFailed(adType, ValretixAdsError.REQUEST_CONFIG_FAILED);
                }
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * Expects a top-level object with ret equal to 0 and a data object. Data is saved to
     * preferences before the devMode check and before parsing. For TYPE_AGGR the listener receives
     * the decoded map from parseMediationConfig. Otherwise it receives the raw data object under
     * the key "AdData".
     */
    private void parseConfig(int apiType, int adType, String ourBlockId, String responseStr,
                             AdRequestStateListener listener) {
        try {
            JSONObject response = new JSONObject(responseStr);
            int ret = response.optInt("ret");
            // A missing ret reads as 0 through optInt and counts as success. A nonzero ret calls
            // the listener only when adType is 4; for other types this path returns with no
            // callback.
            if (ret != 0) {
                Exceptions.error("response key \"ret\" Not equal 0");
                // 仅开屏广告在此回调失败
                if (adType == 4 && listener != null) {
                    listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                }
                return;
            }
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                Exceptions.error("response key \"data\" is empty");
                if (listener != null) {
                    listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                }
                return;
            }



            saveConfig(apiType, adType, ourBlockId, data);

            // devMode is read from the top level of the response, not from data. "YES" turns the
            // global DEV_MODE flag on, and this method only ever sets it to true.
            String devMode = response.optString("devMode");
            if ("YES".equals(devMode)) {
                ValretixAdsConfig.DEV_MODE = true;
                openAcceptanceTools(adType, ourBlockId, data);
            }

            Map<String, Object> hashMap = new HashMap<>();
            if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                hashMap = parseMediationConfig(data);
            } else {
                hashMap.put("AdData", data);
            }
            if (listener != null) {
                listener.onRequestSuccess(adType, hashMap);
            }
        } catch (JSONException e) {
            Exceptions.error("response not valid json：\n" + LogUtil.getStackTrace(e));
            if (listener != null) {
                listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
            }
        }
    }

    /**
     * Stores the data JSON as a string under a key chosen by adType and apiType. Types 4, 2 and 1
     * use the splash, interstitial and video keys. Type 5 uses the native key plus ourBlockId, so
     * each native block keeps its own entry. Any other adType is not cached, and a later response
     * for the same key overwrites the earlier one.
     */
    private void saveConfig(int apiType, int adType, String ourBlockId, JSONObject data) {
        switch (adType) {
            case 4:
                if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                    PrefUtil.putString(SPLASH_DATA, data.toString());
                } else {
                    PrefUtil.putString(DSP_SPLASH_DATA, data.toString());
                }
                break;
            case 2:

                if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                    PrefUtil.putString(INTERSTITIAL_DATA, data.toString());
                } else {
                    PrefUtil.putString(DSP_INTERSTITIAL_DATA, data.toString());
                }

                break;
            case 1:
                if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                    PrefUtil.putString(VIDEO_DATA, data.toString());
                } else {
                    PrefUtil.putString(DSP_VIDEO_DATA, data.toString());
                }
                break;
            case 5:
                // 原生的配置缓存的key要加上ourBlockId
                if (apiType == ValretixAdsConfig.TYPE_AGGR) {
                    PrefUtil.putString(NATIVE_DATA + ourBlockId, data.toString());
                } else {
                    PrefUtil.putString(DSP_NATIVE_DATA + ourBlockId, data.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a text line from the current time, an ad type label and the full config JSON, then
     * hands it to AcceptanceTools. An adType outside 4, 2, 1 and 5 yields just the timestamp.
     */
    private void openAcceptanceTools(int adType, String ourBlockId, JSONObject data) {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timeStr = ClientProperties.sSimpleDateFormat.format(curDate);
        String title = timeStr;
        switch (adType) {
            case 4:
                title += " 聚合开屏:" + data.toString() + "\n\n";
                break;
            case 2:
                title += " 聚合插屏：" + data.toString() + "\n\n";
                break;
            case 1:
                title += " 聚合视频：" + data.toString() + "\n\n";
                break;
            case 5:
                title += "聚合原生" + ourBlockId + "：" + data.toString() + "\n\n";
                break;
            default:
                break;
        }
        AcceptanceTools.getInstance().setConfigInfo(title);
    }

    /**
     * Both paths are appended directly to CONFIG_HOST, so the host value has to end with a slash.
     * For example, "h/" gives "h/adx/v2/dsp".
     */
    private String getRequestUrl(int apiType) {
        if (apiType == ValretixAdsConfig.TYPE_AGGR) {
            return ValretixAdsConfig.CONFIG_HOST + "adx/v2/intergration";
        } else {
            return ValretixAdsConfig.CONFIG_HOST + "adx/v2/dsp";
        }
    }

    /**
     * Returns an empty array when ourBlockId is null or empty, so the request then carries no
     * impression entry.
     */
    private JSONArray getImpJsonObj(String ourBlockId) {

        JSONArray impsArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(ourBlockId)) {
                JSONObject blockIdObj = new JSONObject();
                blockIdObj.put("blockId", ourBlockId);
                impsArray.put(blockIdObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return impsArray;
    }

    /**
     * Every value comes from the application context held by ClientProperties, which therefore has
     * to be set before any config request.
     */
    private JSONObject getAppJsonObj(String appKey) {
        JSONObject appObj = new JSONObject();
        try {
            appObj.put("appKey", appKey);
            appObj.put("name", PackageUtil.getAppName(ClientProperties.getApplicationContext()));
            appObj.put("bundle", ClientProperties.getApplicationContext().getPackageName());
            appObj.put("version", PackageUtil.getVersionName(ClientProperties.getApplicationContext()));
            appObj.put("channelId", IdsUtil.getChannel(ClientProperties.getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appObj;

    }

    private JSONObject getDeviceJsonObj() {
        return getDeviceJSONObj(ClientProperties.getApplicationContext());
    }

    /**
     * The user id is the UDID from UDIDUtil. A JSONException leaves the object empty.
     */
    private JSONObject getUserJsonObj() {
        JSONObject userObj = new JSONObject();
        try {
            userObj.put("id", UDIDUtil.getUdid(ClientProperties.getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObj;
    }

    /**
     * sdkVersion is a string literal here, so it does not change unless this line is edited.
     */
    private JSONObject getExtraJsonObj(String adList) {
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("adList",adList);
            extraObj.put("sdkVersion", "3.11.0");
            extraObj.put("isNewUser",AdUtils.isNewUser(ClientProperties.getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraObj;
    }

    /**
     * Package-private. Posts a ready-made JSON entity to a report URL with the same signed header.
     * The outcome is only logged, and bodies of 2048 bytes or more are not logged.
     */
    void postReport(String reportURL, String reportEntity) {
        LogUtil.d(TAG, "report url-->" + reportURL);
        LogUtil.d(TAG, "report entity-->" + reportEntity);

        final JsonContent content = new JsonContent(reportEntity);

        final Request request = new Request.Builder().url(reportURL).method(Connection.Method.POST)
               .headers(buildHeader()).content(content).build();

        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                int code = response.getCode();
                if (code == 200) {
                    if (response.getBody() != null) {
                        if (response.getBody().getBytes().length < 2048) {
                            LogUtil.d(TAG, "report response-->" + response.getBody());
                        } else {
                            LogUtil.w(TAG, "response too large!!!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * Sends a plain request to a DSP tracking URL built by the caller. The finally block closes
     * the response on every onResponse path, including when reading the body throws.
     */
    public void reportToDsp(String dspUrl){

        LogUtil.d(TAG, "dsp report url-->" + dspUrl);

        mClient.newCall(dspUrl).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                try{
                    int code = response.getCode();
                    if (code == 200) {
                        if (response.getBody() != null) {
                            if (response.getBody().getBytes().length < 2048) {
                                LogUtil.d(TAG, "dsp report response-->" + response.getBody());
                            } else {
                                LogUtil.w(TAG, "dsp response too large!!!");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    response.close();
                }

            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }


    /**
     * Downloads url to filePath, resuming any partial .tmp file. An empty url or filePath returns
     * with no callback at all. An existing target counts as done and gets onDownloadCompleted
     * without a request. Otherwise onDownloadStarted fires before the request, and
     * onDownloadCompleted or onDownloadFailed follows.
     */
    public void rangeDownload(final String url, final String filePath,
                              final DownloadListener listener) {

        if (TextUtils.isEmpty(url)){
            return;
        }
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        File destFile = new File(filePath);
        if (destFile.exists()) {
            if (listener != null) {

                listener.onDownloadCompleted();
            }
            return;
        }

        if (listener != null) {

            listener.onDownloadStarted();
        }

        // The download goes to a ".tmp" beside the target and resumes from its length; the target
        // itself only appears once complete.
        final long offset;
        final File rangeFile = new File(filePath + ".tmp");
        if (rangeFile.exists()) {
            offset = rangeFile.length();
        } else {
            offset = 0L;
        }

        // Example: a 5000-byte .tmp asks for "bytes=5000-". With no .tmp the header is "bytes=0-",
        // which asks for the whole file.
        Headers.Builder builder = new Headers.Builder().addHeader("Range", "bytes=" + offset + "-");
        final Request request = new Request.Builder().url(url).headers(builder).build();

        LogUtil.d(TAG, "rangeDownload url-->" + url);
        LogUtil.d(TAG, "rangeDownload path-->" + filePath);

        mClient.newCall(request).execute(new Callback() {

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                byte[] buf = new byte[4096];
                RandomAccessFile rasf = null;
                // A server that ignores the range answers 200 with the whole file.
                final long start = response.getCode() == 206 ? offset : 0L;
                // sofar counts the bytes in the .tmp including the resumed prefix, so progress
                // continues from where the previous attempt stopped.
                int sofar = (int) start;

                LogUtil.d(TAG, "range reponse code -->" + response.getCode());
                // Any status other than 200 or 206 fails before the .tmp file is opened, so its
                // bytes remain for the next attempt.
                if (response.getCode() != 200 && response.getCode() != 206) {
                    if (listener != null) {
                        listener.onDownloadFailed("The request is failure, code " + response.getCode());
                    }
                    return;
                }
                try {
                    is = response.toStream();
                    rasf = new RandomAccessFile(rangeFile, "rw");
                    // Truncating to start drops the old bytes when a 200 restarts from zero.
                    // Seeking there makes new bytes follow the kept prefix; e.g. a 206 with offset
                    // 5000 writes from byte 5000 on.
                    rasf.setLength(start);
                    rasf.seek(start);
                    int contentLength = response.getContentLength();
                    LogUtil.d(TAG, "server file length -->" + contentLength);
                    int c = 0;
                    double lastPro = 0;
                    while ((c = is.read(buf)) != -1) {
                        rasf.write(buf, 0, c);
                        sofar += c;
                        // Progress is sofar divided by the reported content length, times 100;
                        // e.g. 2048 of 4096 bytes gives 50.0.
                        double progress = (double) sofar / contentLength * 100;
                        if (listener != null) {
                            listener.onDownloadProcess(progress, contentLength);
                        }
                        // The log line appears only when progress jumped by more than one point
                        // since the previous read. lastPro is updated on every read regardless.
                        if (progress - lastPro > 1) {
                            LogUtil.d(TAG, "下载进度：" + progress);
                        }
                        lastPro = progress;
                    }

                    // Both handles are closed before the rename, so the finished .tmp is fully
                    // written when it becomes the target file.
                    response.close();
                    rasf.close();
                    // A failed rename becomes an IOException, so it is reported through the same
                    // onDownloadFailed path as a read error.
                    if (!rangeFile.renameTo(destFile)) {
                        throw new IOException("rename failed: " + destFile);
                    }
                    if (listener != null) {
                        listener.onDownloadCompleted();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onDownloadFailed("The request is successful but read is failure.");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.i(TAG, "async rangeDownload onFailure-->" + LogUtil.getStackTrace(e));
                if (listener != null) {
                    listener.onDownloadFailed("request onFailure");
                }
            }
        });
    }

    /**
     * Built fresh for each request so the timestamp is current. The token is Base64 of
     * "providerId,timestamp,SHA1(providerId+timestamp)", with the timestamp in seconds. For
     * example, at timestamp 1000 the plain text is "1,1000," followed by the SHA1 of "11000".
     * Base64.DEFAULT inserts line breaks, including a trailing newline, and these are part of the
     * header value.
     */
    private Headers.Builder buildHeader() {

        long timestamp = System.currentTimeMillis() / 1000;

        //认证信息=Base64[providerId, timestamp,
        // SHA1(providerId+timestamp)]
        String sb = PROVIDER_ID+ "," + timestamp+
                "," + EncryptUtil.encryptSHA1ToString(PROVIDER_ID + timestamp);

        String authorization = Base64.encodeToString(sb.getBytes(),Base64.DEFAULT);

        Headers.Builder builder = new Headers.Builder();
        builder.addHeader("AUTHORIZATION", authorization);
        return builder;
    }

    /**
     * Decodes each known key into its parser type only when the key is present. Arrays must also
     * be non-empty, so an absent or empty array leaves its key out of the map instead of mapping
     * it to an empty list. Callers therefore have to check for missing keys rather than empty
     * lists.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject dataObj) {
        Map<String, Object> hashMap = new HashMap<>();

        JSONObject globalConfigObj = dataObj.optJSONObject("globalConfig");
        if (globalConfigObj != null) {
            GlobalConfig tempEntity = new GlobalConfig();
            tempEntity.decode(globalConfigObj);
            hashMap.put("globalConfig", tempEntity);
        }

        JSONArray thirdPartyAppInfoArray = dataObj.optJSONArray("thirdPartyAppInfo");
        if (thirdPartyAppInfoArray != null && thirdPartyAppInfoArray.length() > 0) {
            List<ThirdPartyAppInfo> thirdPartyAppInfoList = new ArrayList<ThirdPartyAppInfo>();
            int len = thirdPartyAppInfoArray.length();
            for (int i = 0; i < len; i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is handed to decode as is.
                JSONObject thirdPartyAppInfoObj = thirdPartyAppInfoArray.optJSONObject(i);
                ThirdPartyAppInfo entity = new ThirdPartyAppInfo();
                entity.decode(thirdPartyAppInfoObj);
                thirdPartyAppInfoList.add(entity);
            }
            hashMap.put("thirdPartyAppInfo", thirdPartyAppInfoList);
        }

        JSONArray thirdBlockListArray = dataObj.optJSONArray("thirdBlockList");
        if (thirdBlockListArray != null && thirdBlockListArray.length() > 0) {
            List<ThirdPartyBlockInfo> thirdBlockList = new ArrayList<ThirdPartyBlockInfo>();
            int len = thirdBlockListArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject thirdPartyBlockInfoObj = thirdBlockListArray.optJSONObject(i);
                ThirdPartyBlockInfo entity = new ThirdPartyBlockInfo();
                entity.decode(thirdPartyBlockInfoObj);
                thirdBlockList.add(entity);
            }
            hashMap.put("thirdBlockList", thirdBlockList);
        }

        JSONArray appBlockIdListArray = dataObj.optJSONArray("appBlockIdList");
        if (appBlockIdListArray != null && appBlockIdListArray.length() > 0) {
            List<AppBlockInfo> appBlockIdList = new ArrayList<AppBlockInfo>();
            int len = appBlockIdListArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject appBlockInfoObj = appBlockIdListArray.optJSONObject(i);
                AppBlockInfo appBlockInfo = new AppBlockInfo();
                appBlockInfo.decode(appBlockInfoObj);
                appBlockIdList.add(appBlockInfo);
            }
            hashMap.put("appBlockIdList", appBlockIdList);
        }

        JSONObject serverInfoObj = dataObj.optJSONObject("serverInfo");
        if (serverInfoObj != null) {
            ServerInfo tempEntity = new ServerInfo();
            tempEntity.decode(serverInfoObj);
            hashMap.put("serverInfo", tempEntity);
        }

        return hashMap;
    }

    /**
     * Joins the params as key=value pairs after a "?" with no URL encoding, then drops the final
     * "&". For example, base "h" with {a=1} gives "h?a=1". Returns null for an empty base and the
     * base unchanged when there are no params.
     */
    @Deprecated
    private String genUrl(String requestUrl, HashMap<String, Object> paramMap) {
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        if (paramMap == null || paramMap.isEmpty()) {// params为空时
            return requestUrl;
        }

        StringBuilder url = new StringBuilder(requestUrl);
        url.append("?");
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            url.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        url.deleteCharAt(url.length() - 1);
        return url.toString();
    }

    /**
     * Copies each map entry into a JSONObject, turning keys into strings by concatenation. A
     * JSONException stops the loop, and the fields put so far are still returned.
     */
    private String genEntity(Map<String, Object> paramMap) {
        String entityStr;
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry entry : paramMap.entrySet()) {
                obj.put(entry.getKey() + "", entry.getValue());
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "json data error for post");
            e.printStackTrace();
        }
        entityStr = obj.toString();
        return entityStr;
    }

    /**
     * Cleaned brand and model, looked up once per instance and reused by later requests.
     */
    private String brand, model;

    /**
     * Gathers the device fields for the config body. A JSONException abandons the remaining puts,
     * so the returned object may be partial.
     */
    private JSONObject getDeviceJSONObj(Context context) {
        JSONObject deviceObj = new JSONObject();

        // Brand is lowercased after cleaning, so the switch matches lowercase strings only, each
        // mapping to a fixed code from 4 to 14. An empty result becomes "UNKNOWN", which matches
        // no case and leaves brandInt at its previous value, 0 on first use. Only brandInt is
        // sent, never the brand string.
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            brand = ContextUtil.stringClean(brand);
            brand = brand.toLowerCase();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = "UNKNOWN";
        } else {
            switch (brand) {
                case "samsung":
                    brandInt = 4;
                    break;
                case "oppo":
                    brandInt = 5;
                    break;
                case "huawei":
                    brandInt = 6;
                    break;
                case "vivo":
                    brandInt = 7;
                    break;
                case "xiaomi":
                    brandInt = 8;
                    break;
                case "gionee":
                    brandInt = 9;
                    break;
                case "lenovo":
                    brandInt = 10;
                    break;
                case "tcl":
                    brandInt = 11;
                    break;
                case "lg":
                    brandInt = 12;
                    break;
                case "google":
                    brandInt = 13;
                    break;
                case "sony":
                    brandInt = 14;
                    break;
                default:
                    break;
            }
        }

        // An empty cleaned model becomes "UNKNOWN". Unlike brand, the model is sent as a string.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            model = ContextUtil.stringClean(model);
            if ("".equals(model)) {
                model = "UNKNOWN";
            }
        }

        try {

            // The user agent is fetched only on the main looper and then kept. Calls from other
            // threads send whatever is cached, possibly an empty string.
            if (Looper.getMainLooper()== Looper.myLooper()&&TextUtils.isEmpty(userAgent)){
                userAgent = SystemUtil.getUserAgent(context);
            }

            deviceObj.put("ua",userAgent);
            deviceObj.put("brand", brandInt);
            deviceObj.put("model", model);
            deviceObj.put("platform", 1);
            deviceObj.put("version", android.os.Build.VERSION.RELEASE);

            // The first two array entries are sent joined by "*", e.g. {1080, 1920} gives
            // "1080*1920".
            int[] resolution = SystemUtil.getResolution(context);

            deviceObj.put("resolution", resolution[0] + "*" + resolution[1]);
            deviceObj.put("operator", SystemUtil.getOperator(context));
            deviceObj.put("net", SystemUtil.getNetworkType(context));

            // Without READ_PHONE_STATE, deviceId is sent as "-1" and getIMEI is not called.
            if (ContextUtil.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                deviceObj.put("deviceId", SystemUtil.getIMEI(context));
            } else {
                deviceObj.put("deviceId", "-1");
            }

            deviceObj.put("imsi", ContextUtil.getIMEI(context));
            deviceObj.put("andriodId", SystemUtil.getAndroidId(context));

            deviceObj.put("mac", DeviceUtil.getMacAddress(context));

            deviceObj.put("screenDirection", SystemUtil.getScreenDirection(context));
            deviceObj.put("screenSize", SystemUtil.getPhysicalScreenSize(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceObj;
    }

    /**
     * Requests CONFIG_HOST and reads the response's Date header to estimate the offset between
     * server and device clocks. The offset is stored in ClientProperties.sDraftTime as server
     * minus local milliseconds; e.g. a server 3000 ms ahead stores 3000. A failed request, a
     * missing header or an unparsable date leaves sDraftTime unchanged.
     */
    public void getServerTime(){
        mClient.newCall(ValretixAdsConfig.CONFIG_HOST).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                try {
                    List<String> date = (List) response.getHeaders().get("Date");
                    // Date(String) parses the header text. A missing header or an unparsable date
                    // throws and lands in the catch below.
                    long serverTime = new Date(date.get(0)).getTime();
                    ClientProperties.sDraftTime = serverTime - System.currentTimeMillis();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
