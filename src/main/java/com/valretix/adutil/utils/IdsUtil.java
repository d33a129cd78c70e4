/*
 * Static helpers that read the channel id from the resource config, split download URLs into a
 * file name, base name and extension, report whether the app's own package is in the foreground,
 * and unpack a downloaded ad HTML zip under the configured HTML root. gunzip uses the URL helpers:
 * it expects the zip at AD_HTML_ROOT_PATH plus the URL's last path segment and extracts it into a
 * folder named after that segment without its extension.
 */
package com.valretix.adutil.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ZipUtil;

import java.io.File;
import java.util.List;

public class IdsUtil {

    /**
     * 默认渠道标识
     */
    private static final  String DEFUALT_CHANNEL_ID="CURRENT00000";


    /**
     * 获取渠道标识
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // Reads channel_id from the default ResourceLoader built on the application context; a
        // missing or empty value falls back to DEFUALT_CHANNEL_ID.
        ResourceLoader loader = ResourceLoader.getDefault(context.getApplicationContext());
        String configChannel = loader.getConfig("channel_id");
        return TextUtils.isEmpty(configChannel)?DEFUALT_CHANNEL_ID:configChannel;
    }


    /**
     *  XXX.zip RETURN XXX
     * @param url
     * @return
     */
    public static String getFileNameByUrl(String url) {
        // Both null and "" give null, not an empty name.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = url.substring(url.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     *  XXX.zip RETURN XXX.zip,Be different from GETFILENAMEBYURL()
     * @param url
     * @return
     */
    public static String getFileAllNameByUrl(String url) {
        return !TextUtils.isEmpty(url) ? url.substring(url.lastIndexOf("/") + 1) : null;
    }

    /**
     *  XXX.zip RETURN zip
     * @param url
     * @return
     */
    public static String getFileFormat(String url) {
        // Takes the text after the last dot anywhere in the URL; with no dot, lastIndexOf is -1
        // and the whole URL comes back. Only null gives null; "" gives "".
        return null != url ? url.substring(url.lastIndexOf(".") + 1) : null;
    }

    /**
     * 返回应用程序是否处于后台，true 是   false 不是
     * @param context
     * @return
     */
   public static boolean isAppIsInBackground(Context context) {
       // Starts as background; only a matching foreground process or top activity sets it to
       // false, and a SecurityException or NullPointerException from the lookups leaves it true.
       boolean isInBackground = true;
       try {
           ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
           if(am !=null) {
               // From API 21 on, process importance is checked; older versions read the top task's
               // activity, which needs a non-empty task list.
               if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                   // 5.0版本判断返回当前在前台运行的应用
                   List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                   // Every foreground process is scanned, and any one that lists this package
                   // marks the app as foreground.
                   for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                       if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                           for (String activeProcess : processInfo.pkgList) {
                               if (activeProcess.equals(context.getPackageName())) {
                                   isInBackground = false;
                               }
                           }
                       }
                   }
               } else {
                   // 5.0以下版本判断返回栈顶任务的程序
                   List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                   ComponentName componentInfo = taskInfo.get(0).topActivity;
                   if (componentInfo.getPackageName().equals(context.getPackageName())) {
                       isInBackground = false;
                   }
               }
           }
       } catch (SecurityException e) {
           e.printStackTrace();
       } catch (NullPointerException e) {
           e.printStackTrace();
       }

       LogUtil.d("ContentValues", "isInBackground:" + isInBackground);
       return isInBackground;

   }


    /**
     * 解压缩文件(.zip)到指定文件夹下
     */
     public static void gunzip(String url){
        try {
            // A .rar extension is only logged; extraction still goes ahead with the same path.
            if("rar".equals(getFileFormat(url))){
                LogUtil.e("ContentValues","The package should be zip instead of rar");
            }
            // The zip must already be stored under AD_HTML_ROOT_PATH with the URL's last segment
            // as its name; if it is absent, only an error is logged.
            File zipfolderhtml = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + url.substring(url.lastIndexOf("/") + 1));
            if (zipfolderhtml.exists()) {
                File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + url.substring(url.lastIndexOf("/") + 1) + "/");
                if (!file.exists() && !file.isDirectory()) {
                    file.mkdirs();
                }
                // Extracts into AD_HTML_ROOT_PATH plus the base name and a slash, so ".../pkg.zip"
                // unpacks into "<root>pkg/"; any exception is caught and logged.
                ZipUtil.upZipFile2(zipfolderhtml, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(url) + "/");
            }else{
                LogUtil.e("ContentValues","lost the zip");
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("ContentValues","failed to up zip");
        }

    }
}
