package com.zenrimex.android.sdk.ads.utils.text;

public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
