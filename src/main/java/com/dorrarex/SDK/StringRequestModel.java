/*
 * Sends a request built from a plain URL string and, when the server accepts it, removes the
 * matching default track from Dorrarex. It uses no handler; DefaultCallback acts directly on the
 * reply.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

@SdkComponent("1")
public class StringRequestModel  extends AdModule {

    StringRequestModel(Dorrarex dorrarex) {
        super(dorrarex);
    }

    @Override
    public ApiCallback createCallback() {
        return new DefaultCallback();
    }


    public static class DefaultCallback implements ApiCallback {

        /**
         * Key passed to removeDefaultTrack on success; it stays null unless setValue is called.
         */
        private String value;

        @Override
        public void onError(Error error) {

        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public void onSuccess(JSONObject json) {

            Dorrarex.sharedInstance().removeDefaultTrack(value);
        }
    }

    void sendRequest(String endpoint, String url){
        sendRequest(endpoint, new UrlTask(endpoint, url));
    }

    @Override
    public void initHandler(Context context) {

    }
}
