// Stand-in for the ad network SDK's screen helper (the SDK is not rebuilt): the display's size in pixels.
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
