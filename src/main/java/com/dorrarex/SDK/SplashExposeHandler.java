/*
 * Sends splash impression requests and keeps a local copy of a request when sending fails.
 * trackImpression builds a SplashImpressionRequest and a new ExposeCallback, then calls
 * sendRequest. The request's buildRequest writes the full request JSON into that callback. On
 * failure, the callback passes the JSON to saveExposeData, which stores it with its requestID as
 * token.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 开屏曝光事件
 */
public class SplashExposeHandler extends AdModule {
    private SplashExposeHandler.ExposeCallback callback;
    SplashExposeHandler(Dorrarex dorrarex) {
        super(dorrarex);
    }

    /**
     * callback is replaced before sendRequest because createCallback hands out this field, so each
     * impression gets a fresh callback.
     */
    protected void trackImpression(AdItem campaign, String preloadReqId, String requestId) {
        SplashImpressionRequest request = new SplashImpressionRequest(campaign, preloadReqId, requestId);
        callback = new SplashExposeHandler.ExposeCallback();
        sendRequest("impressionSplashAD", request);
    }




    @Override
    public ApiCallback createCallback() {
        return callback;
    }




    @Override
    public void initHandler(Context context) {

    }

    /**
     * jsonStr is the serialized request. The token comes from a top-level requestID or from
     * request.requestID, which is where SplashImpressionRequest puts it. If neither exists, the
     * token stays unset but the JSON is still stored.
     */
    private void saveExposeData(final String jsonStr){
        JSONObject jsonObject =null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonStr!=null && !jsonStr.equals("")){
            SaveExposeDataItem dataItem = new SaveExposeDataItem();
            try {
                JSONObject source = jsonObject.has("requestID") ? jsonObject : jsonObject.getJSONObject("request");
                dataItem.setToken(source.getString("requestID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataItem.setExposeitemJson(jsonStr);
            DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(dataItem, new ResultCallback() {
                @Override
                public void onError(Error error) {

                }

                @Override
                public void onSuccess(Object result) {

                }
            });

        }

    }

    class ExposeCallback implements ApiCallback {
        String requestId;

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }

        /**
         * An error body that parses as a JSON object with status 01202 or 01204 is not saved. A
         * null error, an empty message, non-JSON text or any other status all lead to saving the
         * request.
         */
        @Override
        public void onError(Error error) {
            if( error != null && !TextUtils.isEmpty(error.getMessage())){
                Object json = null;
                try {
                    JSONTokener jsonTokener = new JSONTokener(error.getMessage());
                    if (jsonTokener != null) {
                        json = jsonTokener.nextValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json instanceof JSONObject) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try{
                        if (jo.has("status") && (jo.optString("status").equals("01202")||jo.optString("status").equals("01204"))) {
                            return;
                        }
                    }catch(RuntimeException e){
                        e.printStackTrace();
                    }
                }
            }
            saveExposeData(getRequestId());
        }

        /**
         * A successful send stores nothing.
         */
        @Override
        public void onSuccess(JSONObject jo) {

        }
    }
}
