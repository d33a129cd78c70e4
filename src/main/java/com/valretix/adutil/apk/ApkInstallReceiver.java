/*
 * Listens for package install and replace broadcasts. When a newly added package matches the ad
 * returned by ApkDownloadService.getAdInfoByPackageName, it sends the install report for that ad.
 * onReceive filters the action and passes ADDED and REPLACED events to onMessageReceived, where
 * only ADDED does more than log.
 */
package com.valretix.adutil.apk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;

/**
 * 安卓安装成功接受者
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "ValretixAds_ApkInstallReceiver";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // The data string carries the package URI, for example package:com.example.app.
        String data = intent.getDataString();

        // Any other non-empty action matches no branch and is ignored.
        if (TextUtils.isEmpty(action)) {
            LogUtil.w(TAG, "intent failed");
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            onMessageReceived(context, action, data);
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            onMessageReceived(context, action, data);
        }
    }

    @SuppressLint("LongLogTag")
    private void onMessageReceived(Context context, String action, String data) {

        if (context == null || TextUtils.isEmpty(action)) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            LogUtil.d(TAG, "ACTION_PACKAGE_ADDED");
            // Splitting "package:com.example.app" on ':' puts the package name at index 1. Data
            // without a colon is skipped.
            if (!TextUtils.isEmpty(data) && data.contains(":")) {
                String packageName = data.split(":")[1];
                if (!TextUtils.isEmpty(packageName)) {
                    /** 根据包名获取广告信息*/
                    AdData.AdInfo adInfo = ApkDownloadService.getAdInfoByPackageName(packageName);
                    if (null != adInfo) {
                        // Report code 44 is sent only when the found ad's own package name equals
                        // the installed one. If no ad is found, nothing is reported.
                        if (packageName.equals(adInfo.getBasicInfo().getPackageName())) {
                            AdxReportHelper.report(adInfo, "44");
                        }
                    }
                    LogUtil.d(TAG, "packageName-->" + packageName);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            LogUtil.d(TAG, "ACTION_PACKAGE_REPLACED");
        }

    }

}
