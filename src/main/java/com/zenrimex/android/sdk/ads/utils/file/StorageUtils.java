package com.zenrimex.android.sdk.ads.utils.file;

import android.os.Environment;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 取 url 路径最后一段的扩展名，没有时为 "tmp"
     */
    public static String getFileSuffix(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "tmp" : name.substring(dot + 1);
    }
}
