/*
 * Fetches the splash ad from the server and downloads its content when it is not already cached.
 * requestSplashAd sends the request. The callback stores the returned AdItem in PreloadAdManager
 * and posts a SPASHADPRELOAD message to a main-looper handler, with arg1 1 for ready, 0 for error
 * or 2 for retry. The handler starts the download on ready and calls initResources on retry. The
 * preloading flag is set both by the handler and when the cached ad already matches.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdModel extends AdModule {

    private AtomicBoolean preloading = new AtomicBoolean();

    SplashAdModel(Dorrarex dorrarex) { super(dorrarex); preloading.set(false);}

    private void postPreloadReady() {

        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void postPreloadError() {

        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void postPreloadRetry(){
        Message msg = Message.obtain();
        msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(Error error) {

                // An error whose message is JSON text with a status key is treated as retryable
                // and posts arg1 2. A non-JSON message, a null error or JSON without status posts
                // the plain error.
                if(error != null && !TextUtils.isEmpty(error.getMessage())){

                    try {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        if(jsonObject.has("status")){
                            postPreloadRetry();
                            return;
                        }
                    }catch (Exception ex){

                    }
                }
                postPreloadError();
            }

            @Override
            public void onSuccess(JSONObject json) {

                boolean result = false;
                AdItem item = null;

                if (json.has("splasherAd")) {

                    try {
                        JSONObject dataJson = json.getJSONObject("splasherAd");

                        // The top-level requestID is copied into the splasherAd object before
                        // parsing, so the AdItem carries it.
                        if(json.has("requestID")){
                            try {
                                dataJson.put("requestID",json.get("requestID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        item = AdItem.fromJson(dataJson);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(item != null){
                        PreloadAdManager.getInstance().setSplashItem(item);
                        result = true;
                    }
                }

                Logger.debug("resultresult",result+"");

                // If the splash prefs already hold this ad ID and the saved image file exists, the
                // ad is marked as preloaded without a download; otherwise the ready message starts
                // one. A missing splasherAd or a parse failure posts an error.
                if(result) {

                    SharedPreferences splashPreConfig = context.getSharedPreferences("splash", 0);
                    String adid = splashPreConfig.getString("splash_adid", "");
                    String image_path = splashPreConfig.getString("splash_image_path", "");

                    if(adid.equals(item.getAdId()) && FileUtils.fileExists(image_path)) {
                        setPreloading(true);
                    }else{
                        postPreloadReady();
                    }

                }else{
                    postPreloadError();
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

                // msg.what indexes DorrarexAPIModel.values(), so each getId() must equal its enum ordinal.
                DorrarexAPIModel model = DorrarexAPIModel.values()[msg.what];

                Logger.info("Dorrarex", "DorrarexAPIModel :" + model);

                // Unlike the other models, success needs arg1 to be exactly 1, since 2 means
                // retry. arg1 0 falls through both branches and does nothing.
                boolean isSuccess = msg.arg1 == 1 ? true : false;
                boolean isPreLoadRetry = msg.arg1 == 2 ? true : false;

                switch (model) {
                    case DORRAREX_API_MODEL_SPASHADPRELOAD:
                        if (isSuccess) {
                            setPreloading(true);


                            // The Runnable passed to the download calls releaseCache on Dorrarex.
                            PreloadAdManager.getInstance().downloadSplashItem(new Runnable() {
                                @Override
                                public void run() {

                                    dorrarex.releaseCache();
                                };
                            });

                        }else if(isPreLoadRetry){
                            dorrarex.initResources();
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
     * compareAndSet runs against the value just read, so the new value is written only if the flag
     * still holds what was read.
     */
    public void setPreloading(boolean value) {
        if(preloading != null) {
            boolean flag = preloading.get();
            preloading.compareAndSet(flag, value);
        }
    }

    public boolean isPreloading() {

        if(preloading != null) {
            return preloading.get();
        }
        return false;
    }

    /**
     * Nothing is sent while SdkConfig is disabled. The request carries the splash item currently
     * held by PreloadAdManager.
     */
    protected void requestSplashAd() {
        if(SdkConfig.getInstance().isEnabled()){
            sendRequest("requestSplashAD", new PreloadSplashAdRequest(PreloadAdManager.getInstance().getSplashItem()));
        }
    }

}
