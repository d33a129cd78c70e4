package com.brineria.gameworks_payment_java.utility;

import android.content.Context;

import java.io.File;

// 清除应用数据：缓存、数据库、SharedPreferences、files 及给定目录
public class DataCleanManager {
    public static void cleanApplicationData(Context context, String... filepath) {
        deleteFilesIn(context.getCacheDir());
        deleteFilesIn(context.getExternalCacheDir());
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "databases"));
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
        deleteFilesIn(context.getFilesDir());
        if (filepath != null) {
            for (String path : filepath) {
                if (path != null) {
                    deleteFilesIn(new File(path));
                }
            }
        }
    }

    private static void deleteFilesIn(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File item : dir.listFiles()) {
            if (item.isDirectory()) {
                deleteFilesIn(item);
            }
            item.delete();
        }
    }
}
