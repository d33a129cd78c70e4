/*
 * Supplies fixed SDK version values and reads a partner id stored as JSON through PreferenceUtil.
 */
package com.zenrimex.android.sdk.ads.constants;

import android.content.Context;

import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.storage.PreferenceUtil;

import org.json.JSONObject;

public final class YumiConstants {
    public static int getPartnerId(Context context) {
        int i = 0;
        try {
            // A missing or empty entry, or a JSON object without a numeric PartnerId, yields 0. A
            // parse or read failure is logged and also yields 0.
            String json = PreferenceUtil.getString(context, "", "PartnerId", null);
            if (!(json == null || "".equals(json))) {
                i = new JSONObject(json).optInt("PartnerId", 0);
            }
        } catch (Exception e) {
            ZplayDebug.e("YumiConstants", "GetPartnerId error : " + e, true);
        }
        return i;
    }

    public static int getSdkVersionCode() {
        return 302;
    }

    public static String getSdkVersionName() {
        return "android3.0.2";
    }
}
