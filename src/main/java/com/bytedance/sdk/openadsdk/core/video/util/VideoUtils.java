/*
 * Static helpers for video controls: clamp a position into a 0 to 100 percentage, format
 * milliseconds as a minutes:seconds string, and switch a decor view between normal and hidden
 * system bars, choosing flags by the platform API level read when the class loads.
 */
package com.bytedance.sdk.openadsdk.core.video.util;

import android.os.Build;
import android.view.View;

public class VideoUtils {

    /**
     * Read once at class load; setSystemUiVisible compares it against API levels 19 and 16.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Divides as a double, truncates to int, then clamps; e.g. 30000 of 120000 gives 25, a
     * negative position gives 0, and a zero or negative duration leaves progress at 0.
     */
    public static int percent(long position, long duration) {
        int progress = 0;
        if (duration > 0) {
            progress = (int) (position * 1.0 / duration * 100.0);
        }
        return Math.min(Math.max(0, progress), 100);
    }

    /**
     * 格式化播放时间
     *
     * @param time 播放时间
     * @return 格式化播放时间
     */
    public static String formatTime(long time) {
        StringBuilder stringBuilder = new StringBuilder();

        // There is no hour field, so minutes can exceed 59; taking modulo 3600000 first does not
        // change the seconds because 3600000 is a multiple of 60000. E.g. 754000 ms gives minute
        // 12 and seconds 34, so "12:34"; any negative time falls into the else branches and yields
        // "00:00".
        long minute = time / 60000;
        long seconds = (time % 3600000 % 60000) / 1000;

        if (minute >= 10) {
            stringBuilder.append(minute);
        } else if (minute > 0) {
            stringBuilder.append(0).append(minute);
        } else {
            stringBuilder.append(0).append(0);
        }

        stringBuilder.append(":");

        if (seconds >= 10) {
            stringBuilder.append(seconds);
        } else if (seconds > 0) {
            stringBuilder.append(0).append(seconds);
        } else {
            stringBuilder.append(0).append(0);
        }

        return stringBuilder.toString();
    }

    /**
     * 设置系统可视化
     *
     * @param show true为显示，false为隐藏
     */
    public static void setSystemUiVisible(View decorView, boolean show) {
        if (decorView == null) {
            return;
        }

        // Showing clears every system UI flag; hiding picks the fullest flag set that the running
        // API level supports.
        if (show) {
            decorView.setSystemUiVisibility(0);
        } else {
            // API 19 and up gets immersive fullscreen with the navigation bar hidden and the
            // layout kept stable; 16 to 18 dims and hides the status bar; below 16 only dims.
            if (sdkVersion >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else if (sdkVersion >= 16) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }
}
