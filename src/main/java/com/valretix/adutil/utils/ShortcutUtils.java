package com.valretix.adutil.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Static helpers that use the legacy launcher shortcut broadcasts and the launcher's favorites
 * provider.
 */
public class ShortcutUtils {
    private static final String TAG = "ValretixAds_ShortcutUtils";
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";// 安装
    public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";// 卸载
    public static final String PERM_INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";// 安装
    public static final String PERM_UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";// 卸载

    /* Extra */
    private static final String EXTRA_DUPLICATE = "duplicate";

    /**
     * Throwing here makes even reflective construction fail.
     */
    private ShortcutUtils() throws InstantiationException{
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * 判断快捷方式是否存在
     * @param context
     * @param name 快捷方式的名字
     * @return 存在是否
     */
    public static boolean hasShortcut(Context context, String name) {

        // If READ_SETTINGS is not declared, no query is made and the answer is false, even when
        // the shortcut exists.
        if (!ContextUtil.checkPermission(context.getApplicationContext(),"com.android.launcher.permission.READ_SETTINGS")){
            LogUtil.w(TAG,"com.android.launcher|2|3.permission.READ_SETTINGS hadn't regited in the manifest!");
            return false;
        }

        boolean result = false;
        String authority = getAuthority(context);
        // No matching launcher provider means the shortcut is reported absent.
        if (authority==null) {
            return false;
        }
        String url = "content://" + authority + "/favorites?notify=true";

        Uri CONTENT_URI = Uri.parse(url);
        LogUtil.d(TAG, "快捷方式是否存在: " + CONTENT_URI.toString());
        ContentResolver contentResolver = context.getContentResolver();
        // Matches on exact title only. A null or empty cursor counts as absent.
        Cursor cursor = contentResolver.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { name }, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 获取 authority 用于匹配
     * @param context
     * @return
     */
    static String getAuthority(Context context) {
        // Returns the authority of the first provider whose read or write permission matches the
        // pattern, in package-list order. The pattern allows at most one digit after "launcher",
        // e.g. "launcher3". Returns null when nothing matches or no list was obtained.
        LogUtil.d(TAG,"getAuthority");
        List<PackageInfo> list = null;
        StringBuffer sb = new StringBuffer();
        sb.append("ge").append("tI").append("nsta").append("lledP").append("ackages");
        try {
            // Any failure of the lookup or the invoke is only logged. It leaves list null, so the
            // method returns null.
            Method method = PackageManager.class.getDeclaredMethod(sb.toString(),int.class);
            method.setAccessible(true);
            // GET_PROVIDERS is what fills info.providers; without it every package would be
            // skipped.
            list = (List<PackageInfo>) method.invoke(context.getPackageManager(), PackageManager.GET_PROVIDERS);
        } catch (Exception e) {
             e.printStackTrace();
        }

        if (list != null) {
            for (PackageInfo info : list) {
                ProviderInfo[] providers = info.providers;
                if (providers==null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {

                    if(provider.readPermission !=null && provider.readPermission.matches("com.android.launcher[\\d]?.permission.READ_SETTINGS")){
                        return provider.authority;
                    }

                    if(provider.writePermission != null && provider.writePermission.matches("com.android.launcher[\\d]?.permission.READ_SETTINGS")){
                        return provider.authority;
                    }

                }
            }
        }

        return null;
    }

    /**
     * 创建快捷方式
     * @param context
     * @param shortcutIntent 要启动MainActivity的Intent
     * @param name
     * @param duplicate 是否可以重复创建快捷方式
     * @param icon
     */
    public static void addShortcut(Context context, Intent shortcutIntent, String name, boolean duplicate, Bitmap icon) {
        // Fire-and-forget broadcast: no permission check and no result. The duplicate flag is
        // passed to the receiver as given.
        Intent intent = new Intent(ACTION_ADD_SHORTCUT);
        intent.putExtra(EXTRA_DUPLICATE, duplicate);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        LogUtil.d(TAG, "addShortcutIntent-->" + intent.getExtras());
        context.sendBroadcast(intent);
    }

    /**
     * 卸载快捷方式
     * @param context
     * @param name
     * @param icon
     * @param shortcutIntent
     */
    public static void removeShortcut(Context context, String name, Bitmap icon, Intent shortcutIntent) {
        // Sends the same extras as addShortcut so the removal names the same shortcut; duplicate
        // is always false here.
        Intent intent = new Intent(ACTION_REMOVE_SHORTCUT);
        intent.putExtra(EXTRA_DUPLICATE, false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        LogUtil.d(TAG, "removeShortcut-->" + intent.getExtras());
        context.sendBroadcast(intent);
    }
}
