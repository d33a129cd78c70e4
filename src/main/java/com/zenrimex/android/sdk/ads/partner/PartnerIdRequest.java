/*
 * Gets a positive integer partner id for an app key, reusing a value cached in preferences when it
 * was stored on the current calendar day. obtainPartnerId reads the cached JSON and either reports
 * the id straight to the callback or calls requestPartnerId. requestPartnerId sends the app key as
 * the "cornid" parameter through a RequestTask. A response with errcode 200 caches the id with
 * today's date and reports it. Empty, unparsable or non-200 responses post a delayed message to
 * retryHandler, capped by retryCount. The handler reruns the request for message 1 unless finished
 * is set, while message 0 sets finished, clears queued retries and requests once more.
 */
package com.zenrimex.android.sdk.ads.partner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrimex.android.sdk.ads.constants.ApiUrls;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.network.NetworkUtils;
import com.zenrimex.android.sdk.ads.utils.network.ParamsBuilder;
import com.zenrimex.android.sdk.ads.utils.network.RequestCallback;
import com.zenrimex.android.sdk.ads.utils.network.RequestTask;
import com.zenrimex.android.sdk.ads.utils.preference.PreferenceUtil;
import com.zenrimex.android.sdk.ads.utils.text.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerIdRequest {
    /**
     * Parameter names, paired by position with paramsValue in requestPartnerId, so "cornid"
     * carries the app key.
     */
    private static final String[] requestKeys = {"cornid"};

    /**
     * May be null, in which case a fetched id is only cached.
     */
    private PartnerIdCallback listener;

    private String appKey;
    private Context context;

    /**
     * Replaced by a new task on every requestPartnerId call.
     */
    private RequestTask request = null;
    /**
     * Set only by message 0, after which queued or later message 1 retries do nothing.
     */
    private boolean finished;
    /**
     * Counts retries scheduled after failed responses; nothing here resets it, so the limit of 15
     * covers the object's whole lifetime.
     */
    private int retryCount;

    private Handler retryHandler;

    public PartnerIdRequest(Context c, String appKey, PartnerIdCallback listener) {
        context = c;
        this.appKey = appKey;
        this.listener = listener;

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && !finished) {
                    requestPartnerId();
                }
                // finished is set before the final request so that retry messages already queued
                // are ignored.
                if (msg.what == 0) {
                    finished = true;
                    removeRetryMessages(1);
                    requestPartnerId();
                }
            }
        };
    }

    /**
     * obtain partner id
     * <p>
     * uses the id cached today if there is one, otherwise requests it
     */
    public void obtainPartnerId() {
        try {
            // The stored value is the JSON written by buildPartnerIdJson, with an int "PartnerId"
            // and a "yyyyMMdd" "Time"; the null default means nothing is stored.
            String content = PreferenceUtil.getString(context, "29b2e3aa7596f75d0fda1f1f56183907", "PartnerId", null);
            if (content == null || "".equals(content)) {
                requestPartnerId();
            } else {
                JSONObject jsonObj = new JSONObject(content);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String today = formatter.format(new Date(System.currentTimeMillis()));
                String time = jsonObj.optString("Time", "");
                int id = jsonObj.optInt("PartnerId", 0);
                // An entry from an earlier day fails the string comparison and is refetched even
                // when its id is valid; a missing id reads as 0 and is also refetched.
                if (today.equals(time) && id > 0) {
                    ZplayDebug.v("PartnerIdRequest", "SharedpreferenceUtils have id:" + id, true);
                    if (listener != null) {
                        listener.onPartnerId(id);
                    }
                } else {

                    ZplayDebug.v("PartnerIdRequest", "SharedpreferenceUtils none id:" + id, true);
                    requestPartnerId();
                }
            }

        } catch (Exception ex) {
            ZplayDebug.e("PartnerIdRequest", "ObtainPartnerId error " + ex, true);
        }
    }

    /**
     * request partner id by cornId
     */
    private void requestPartnerId() {
        // When offline, a retry is posted after 10 s without counting against retryCount.
        if (NetworkUtils.isNetworkAvailable(context)) {
            String[] paramsValue = {appKey};
            String url = ApiUrls.buildSuffixUrl();
            ZplayDebug.v("PartnerIdRequest", "[request_url]:" + url, true);
            final Map<String, Object> params = ParamsBuilder.buildParams(url, requestKeys, paramsValue);
            request = new RequestTask(context, new RequestCallback() {
                @Override
                public void onResponse(String s, String url) {
                    if (TextUtil.isNotEmpty(s)) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            // getInt and getJSONObject throw JSONException for a missing or
                            // mistyped key, which sends the flow to the catch below and schedules
                            // a retry.
                            int errcode = obj.getInt("errcode");

                            JSONObject data = obj.getJSONObject("data");
                            ZplayDebug.i("PartnerIdRequest", "[errcode]:" + errcode + "[request_data]:" + data.toString(), true);
                            // With errcode 200, a missing "partner_id" gives 0, which is reported
                            // but not cached, so the next obtainPartnerId call requests again.
                            if (errcode == 200 && data != null) {
                                int partnerId = data.optInt("partner_id", 0);
                                if (partnerId > 0) {
                                    String json = buildPartnerIdJson(partnerId);
                                    if (json != null) {
                                        PreferenceUtil.saveString(context, "29b2e3aa7596f75d0fda1f1f56183907", "PartnerId", json);
                                    }
                                }
                                if (listener != null) {
                                    listener.onPartnerId(partnerId);
                                }
                            } else {
                                scheduleRetry();
                                ZplayDebug.e("PartnerIdRequest", "requestPartnerId result errcode is not 200 [data]:" + s, true);
                            }
                        } catch (JSONException e) {
                            ZplayDebug.e("PartnerIdRequest", "", e, true);

                            scheduleRetry();
                        }
                    } else {
                        scheduleRetry();
                    }
                }
            }, false, false);
            // The params map is passed as the task's single argument.
            request.execute(new Map[]{params});
        } else {
            ZplayDebug.w("PartnerIdRequest", "Invalid network", true);
            retryHandler.sendEmptyMessageDelayed(1, 10000L);
        }
    }

    /**
     * retries the request after 10s when the result is empty, invalid or its
     * errcode is not 200, at most 15 times
     */
    private void scheduleRetry() {
        // After 15 failed responses retryCount is 15, so later failures schedule nothing.
        if (retryCount < 15) {
            retryCount++;
            retryHandler.sendEmptyMessageDelayed(1, 10000L);
        }
    }

    private String buildPartnerIdJson(int partnerId) {
        try {
            JSONObject json = new JSONObject();
            json.put("PartnerId", partnerId);
            // Same format as obtainPartnerId compares against, so the entry stays fresh until the
            // day changes.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            json.put("Time", formatter.format(new Date(System.currentTimeMillis())));
            ZplayDebug.v("PartnerIdRequest", "getPartnerIdToJson [data]:" + json.toString(), true);
            return json.toString();
        } catch (Exception e) {
        }
        // Reached after any exception, in which case the caller saves nothing.
        return null;
    }

    /**
     * Removes queued messages for each given code; message 0 passes only 1.
     */
    private void removeRetryMessages(int... what) {
        for (int i : what) {
            if (null != retryHandler) {
                if (retryHandler.hasMessages(i)) {
                    retryHandler.removeMessages(i);
                }
            }
        }
    }

    /**
     * The id arrives either directly from obtainPartnerId's cache path or later from a network
     * response.
     */
    public interface PartnerIdCallback {
        void onPartnerId(int partnerId);
    }
}
