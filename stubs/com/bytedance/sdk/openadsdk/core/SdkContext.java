// Stand-in for the ad network SDK's holder of the application context (the SDK is not rebuilt).
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class SdkContext {
    private static Context context;

    /** What the SDK's init would hand in. */
    public static void setContext(Context context) {
        SdkContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
