package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * The config request. Its reply gives the endpoints, the SDK settings ("config") and the device's
 * UDID; the app id and "firstLaunch" are then stored, and the first-launch check runs again,
 * which now starts the preload.
 */
class AdRepository extends AdModule {
    AdRepository(Dorrarex dorrarex) {
        super(dorrarex);
    }

    void start() {
        sendRequest("config", new SimpleRequest());
    }

    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Message msg = Message.obtain();
                msg.what = DorrarexAPIModel.DORRAREX_API_MODEL_CONFIG.getCode();
                msg.obj = json;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Error error) {
                Logger.error("Dorrarex", ErrorCode.API_ERROR_CODE_UPDATECONFIG.toString(),
                        error == null ? "" : error.getMessage());
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = (JSONObject) msg.obj;
                if (json == null) {
                    return;
                }
                Endpoints.parseEndpoints(json);
                SdkConfig.getInstance().update(json.optJSONObject("config"));
                PrefsStore prefs = dorrarex.getPrefsStore();
                if (json.has("UDID")) {
                    prefs.putString2("uDID", json.optString("UDID"));
                }
                prefs.putString2("appid", dorrarex.getAppId());
                prefs.putString2("firstLaunch", "true");
                dorrarex.checkFirstLaunch();
            }
        };
    }
}
