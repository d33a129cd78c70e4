/*
 * Sends stored expose items to the server and removes each one locally once the server confirms
 * it. saveExposeItem turns the item's JSON into a TokenRequest and picks the action from its
 * requestType. The callback posts the returned requestID to a main-looper handler, which calls
 * removeExposeRecord with it. Failures post a message with arg1 0 that the handler ignores, so the
 * record is not removed.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ExposeModel extends AdModule {

    ExposeModel(Dorrarex dorrarex) { super(dorrarex); }

    private void postSaveExpose(String token) {

        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SAVE_EXPOSE.getCode();
        msg.obj = token;
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void postSaveFailed() {

        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SAVE_EXPOSE.getCode();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(Error error) {
                postSaveFailed();
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    postSaveExpose(json.getString("requestID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }


    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                DorrarexAPIModel model = DorrarexAPIModel.values()[msg.what];

                Logger.info("Dorrarex", "DorrarexAPIModel :" + model);

                boolean isSuccess = msg.arg1 > 0 ? true : false;

                switch (model) {

                    case DORRAREX_API_MODEL_SAVE_EXPOSE:
                        if (isSuccess) {
                            dorrarex.removeExposeRecord((String)msg.obj);

                        }
                        break;

                    default:

                        Logger.info("Dorrarex", "Default : unknow API Model");
                        break;
                }
            }

        };
    }

    /**
     * requestType is read and then removed from the JSON so it is not sent. Types 1, 2 and 3 map
     * to impressionSplashAD, click and clickSplashAD; type 0 or any other type returns without
     * sending. If the JSON does not parse, type stays 0 and nothing is sent.
     */
    protected void saveExposeItem(ExposeItem item) {


        JSONObject exposeItemObj = null;

       int type = 0;
        try {
            exposeItemObj = new JSONObject(item.getExposeItemJson());

            type = exposeItemObj.getInt("requestType");

            exposeItemObj.remove("requestType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TokenRequest request = new TokenRequest(exposeItemObj,type);


        String action = "";
        switch (type) {
            case 0:
                return;

            case 1:
                action = "impressionSplashAD";
                break;
            case 2:
                action = "click";
                break;

            case 3:
                action = "clickSplashAD";
                break;

            default:
                return;
        }

        sendRequest(action, request);
    }
}
