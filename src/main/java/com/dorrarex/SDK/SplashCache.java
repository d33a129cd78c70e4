package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The splash image that can be shown now, recorded in the "splash" preferences: its ad id, image
 * path and action URL.
 */
class SplashCache {
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getSharedPreferences("splash", 0);
    }

    static void cacheImage(Context context, String imageUrl, String imageName, String actionUrl) {
        init(context);
        File image = new File(FileCache.getSplashDir(), imageName);
        if (!image.isFile()) {
            Logger.warn("Dorrarex", ErrorCode.SPLASH_ERROR_CODE_NO_RESOURCE.toString() + " " + imageUrl);
            return;
        }
        AdItem item = PreloadAdManager.getInstance().getSplashItem();
        prefs.edit().putString("splash_adid", item == null ? "" : item.getAdId())
                .putString("splash_image_path", image.getAbsolutePath())
                .putString("splash_action_url", actionUrl).apply();
    }

    static String getImagePath() {
        return prefs == null ? null : prefs.getString("splash_image_path", null);
    }

    static boolean canShow(Context context) {
        init(context);
        return FileUtils.fileExists(getImagePath());
    }
}
