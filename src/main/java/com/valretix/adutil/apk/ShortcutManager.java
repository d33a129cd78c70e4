/*
 * Adds and removes home-screen shortcuts for ad APKs through ShortcutUtils. createShortcut reads
 * the label and icon from a downloaded APK file and points the shortcut at that file with a view
 * intent. unstallShortcut reads the label and icon from the installed app and rebuilds a view
 * intent for the APK expected under ValretixAdsConfig.AD_APK_ROOT_PATH. Both methods first require
 * the matching launcher shortcut permission and return quietly when any precondition fails.
 */
package com.valretix.adutil.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.utils.ShortcutUtils;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;

import java.io.File;

/**
 * 广告桌面快捷方式管理
 */

public class ShortcutManager {

    private static final String TAG = "ValretixAds_AdxAdShortcutManager";

    private static final String EXTRA_SHORT_CUT = "extra_short_cut";

    private static ShortcutManager sInstance;

    private ShortcutManager() {

    }

    /**
     * Creates the single instance lazily, re-checking under the class lock so racing threads
     * construct only one.
     */
    public static ShortcutManager getInstance() {
        if (sInstance == null) {
            synchronized (ShortcutManager.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建快捷方式
     *
     * @param context ActivityContext
     * @param apkPath apk路径
     */
    public void createShortcut(Context context, String apkPath) {

        LogUtil.d(TAG, "系统桌面创建快捷方式");

        // 检查快捷方式权限
        if (!ContextUtil.checkPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT")) {
            LogUtil.e(TAG, "com.android.launcher.permission.INSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }

        if (TextUtils.isEmpty(apkPath)) {
            LogUtil.e(TAG, "pkgPath is null");
            return;
        }

        LogUtil.d(TAG, "pkgPath-->" + apkPath);

        File file = new File(apkPath);
        if (!file.exists()) {
            LogUtil.w(TAG, apkPath + " don't exist!");
            return;
        }

        // 解析apk的名称和图标
        String appName = null;
        Bitmap appIcon = null;
        PackageManager pm = context.getPackageManager();
        // Reads the package info from the APK file itself. The result is null for an archive that
        // cannot be parsed, and the shortcut is then still created, with a null name and icon.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (null != info) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An ApplicationInfo read from an archive has no source paths, so both are pointed at
            // the APK to let the label and icon load from its resources.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            // 应用名称
            appName = pm.getApplicationLabel(appInfo).toString();
            // An error while loading or converting the icon leaves appIcon null instead of
            // stopping the shortcut.
            try {
                // 应用图标
                Drawable appIconDrawable = appInfo.loadIcon(pm);
                if (null != appIconDrawable) {
                    appIcon = BitmapUtil.drawable2Bitmap(appIconDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "load icon faild");
            }
        }

        // 建立快捷方式跳转
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkPath));
        Uri uri = Uri.fromFile(file);
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setDataAndType(uri, type);
        LogUtil.d(TAG, "createShortcut uri-->" + uri);

        ShortcutUtils.addShortcut(context, mIntent, appName, false, appIcon);

    }

    public static String getFileAllNameByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int lastIndex = url.lastIndexOf("/");
            return url.substring(lastIndex + 1);
        }
        return null;
    }

    /**
     * 删除快捷方式
     *
     * @param pkgName 广告包名
     */
    public void unstallShortcut(Context context, String pkgName) {
        // 检查快捷方式权限
        if (!ContextUtil.checkPermission(context, "com.android.launcher.permission.UNINSTALL_SHORTCUT")) {
            LogUtil.w(TAG, "com.android.launcher.permission.UNINSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }

        if (TextUtils.isEmpty(pkgName)) {
            LogUtil.e(TAG, "unstall packagename is empty");
            return;
        }

        // 判断广告应用是否已安装
        if (!ContextUtil.isApplicationInstalled(context, pkgName)) {
            // 广告应用不存在
            return;
        }

        LogUtil.d(TAG, "删除快捷方式");

        // Only an installed package reaches this point, because its label and icon come from the
        // installed app rather than from the APK file.
        PackageManager pm = context.getPackageManager();

        String appName = null;
        Bitmap appIcon = null;
        try {

            // 当前手机已安装的应用程序
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            // 应用名称
            appName = (String) pm.getApplicationLabel(info);
            // 应用图标
            appIcon = BitmapUtil.drawable2Bitmap(pm.getApplicationIcon(info));

            LogUtil.d(TAG, "removeShortcut name-->" + appName + "  pkgName-->" + pkgName);

            // 建立快捷方式跳转
            String path = ValretixAdsConfig.AD_APK_ROOT_PATH + pkgName + ".apk";
            Uri uri = Uri.fromFile(new File(path));
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            LogUtil.d(TAG, "mime-->" + mime);
            LogUtil.d(TAG, "uri-->" + uri);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setDataAndType(uri, mime);

            ShortcutUtils.removeShortcut(context, appName, appIcon, mIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
