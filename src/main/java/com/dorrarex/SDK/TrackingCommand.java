/*
 * trackUrl hands a URL and a UrlTask for it to the inherited sendRequest, and createCallback
 * supplies a TrackingCallback. UrlTask.buildRequest gives that callback the URL, and when the
 * request fails the callback stores the URL with the current time through DbManager, logging if
 * even that insert fails.
 */
package com.dorrarex.SDK;

import android.content.Context;

import com.dorrarex.SDK.orm.SaveDefaultTrackDataItem;

import org.json.JSONObject;

public class TrackingCommand extends AdModule {

    TrackingCommand(Dorrarex adcore) {
        super(adcore);
    }

    protected void trackUrl(String url) {
        sendRequest(url, new UrlTask(url));
    }

    @Override
    public ApiCallback createCallback() {
        return new TrackingCallback();
    }

    @Override
    public void initHandler(Context context) {

    }

    public static class TrackingCallback implements ApiCallback {

        /**
         * Set through setUrl, which UrlTask.buildRequest calls; stays null if that never happened.
         */
        private String url;

        @Override
        public void onSuccess(JSONObject result) {
        }

        @Override
        public void onError(Error error) {
            //if tracking fails, we save it in the local db
            SaveDefaultTrackDataItem dataItem = new SaveDefaultTrackDataItem();
            // Time is the epoch milliseconds written as a decimal string.
            dataItem.setTime(System.currentTimeMillis() + "");
            dataItem.setTrackingURL(url);
            DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(dataItem, new ResultCallback() {
                @Override
                public void onSuccess(Object msg) {

                }

                @Override
                public void onError(com.dorrarex.SDK.Error e) {
                    Logger.error("TrackingCommand", "Could not store failed tracking URL " + url + ": " + e);
                }
            });
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
