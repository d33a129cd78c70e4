package com.valretix.common.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * MIME type from a url's file extension.
 */
public class MimeUtil {

    public static String getMimeTypeByUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            return "*/*";
        }
        if ("apk".equalsIgnoreCase(extension)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
