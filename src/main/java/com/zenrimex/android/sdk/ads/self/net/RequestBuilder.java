package com.zenrimex.android.sdk.ads.self.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 广告请求中的 imp、device、app 部分
 */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    public static JSONObject buildImp(Context context, int width, int height) throws JSONException {
        JSONObject imp = new JSONObject();
        imp.put("w", width);
        imp.put("h", height);
        imp.put("orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        return imp;
    }

    /**
     * @param withAndroidId 是否带上 Android ID
     */
    public static JSONObject buildDevice(Context context, boolean withAndroidId) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osv", Build.VERSION.RELEASE);
        device.put("make", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("language", Locale.getDefault().getLanguage());
        if (withAndroidId) {
            device.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        return device;
    }

    public static JSONObject buildApp(Context context, String appId) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("id", appId);
        app.put("bundle", context.getPackageName());
        try {
            app.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            app.put("ver", "");
        }
        return app;
    }
}
