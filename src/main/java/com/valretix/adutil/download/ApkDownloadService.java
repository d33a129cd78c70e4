package com.valretix.adutil.download;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.download.DownloadManagerPro;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.MimeUtil;
import com.valretix.common.utils.ToastUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * downloadService负责下载控制, 当下载完成调用CompleteReceiver进行安装
 */

public class ApkDownloadService extends IntentService {

    private static final String TAG = "ValretixAds_ApkDownloadService";
    public static final String EXTRA_SCHEME = "[                                                                                                                                            ]";
    public static final String EXTRA_ADINFO = "extra_adinfo";

    private static final int START_DOWNLOAD = 1;
    private static final int DOWNLOADING = 2;

    private static Map<String, AdData.AdInfo> mDownloadMap = Collections.synchronizedMap(new HashMap<String, AdData.AdInfo>());

    private Context mContext;
    private DownloadManagerPro mDownloadManagerPro;

    public ApkDownloadService(String name) {
        super(name);
    }

    public ApkDownloadService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent == null) return;
        AdData.AdInfo adInfo = intent.getParcelableExtra(EXTRA_ADINFO);
        if(adInfo == null) return;
        mContext = this.getApplicationContext();
        mDownloadManagerPro = new DownloadManagerPro(mContext);
        downloadApk(adInfo);
    }

    private void downloadApk(AdData.AdInfo adInfo) {
        String packageName = adInfo.getBasicInfo().getPackageName();
        String targetUrl = adInfo.getBasicInfo().getTargetUrl();
        if (TextUtils.isEmpty(targetUrl)) {
            LogUtil.e(TAG, "adInfo targetUrl must be no null");
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            LogUtil.e(TAG, "adInfo packageName must be no null");
            return;
        }

        File dir = new File(ValretixAdsConfig.AD_APK_ROOT_PATH);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        String apkPath = getApkPath(packageName);
        LogUtil.d(TAG, "apkPath-->" + apkPath);
        LogUtil.d(TAG, "exists-->" + new File(apkPath).exists());
        if (ContextUtil.isApplicationInstalled(mContext, packageName)) {
            LogUtil.d(TAG, apkPath + " is installed");
            return;
        }

        if (isApkExist(packageName)) {
            LogUtil.d(TAG, "exist " + apkPath + " on sdcard");
            if (isApkEnable(mContext, packageName)) {
                LogUtil.d(TAG, apkPath + " is enable");
                AdData.AdInfo adInfo1 = null;
                if(mDownloadMap.containsKey(packageName)){
                    adInfo1 = mDownloadMap.get(packageName);
                }else{
                    adInfo1 = adInfo;
                }
                AdxReportHelper.report(adInfo1, "43");
                ContextUtil.installPackage(mContext, new File(apkPath));
            }
        } else {
            LogUtil.d(TAG, "Don't" + " exist " + apkPath + " on sdcard");
            if(!mDownloadMap.containsKey(packageName)){
                mDownloadMap.put(packageName, adInfo);

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(targetUrl));
                LogUtil.d(TAG, "fileName-->" + ValretixAdsConfig.AD_APK_ROOT_PATH + packageName + ".apk");
                String dirType = "/.skynet/v3/valretix/"+mContext.getPackageName()+"/Apk/";
                FileUtil.createOrExistsDir(dirType);
                request.setDestinationInExternalPublicDir(dirType, packageName+".apk");
                request.setTitle(adInfo.getBasicInfo().getAdName());

                if(adInfo.getBasicInfo().getJumpType() != 0){  //只要不是静默安装，都显示通知
                    LogUtil.d(TAG, "download type normal downloads");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }else{
                    LogUtil.d(TAG, "download type slience download");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED | DownloadManager.Request.VISIBILITY_HIDDEN);
                }

                int networkTypeInt = ContextUtil.getNetworkTypeInt(mContext);

                if(1 == networkTypeInt){

                    /**
                     * 确保下载管理器只在用户使用WiFi模式的时候对其进行下载或更新
                     */
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                } else{
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
                }
                request.setMimeType(MimeUtil.getMimeTypeByUrl(targetUrl));
                JSONObject adInfoJSONObject = adInfo.encode(null);
                LogUtil.d(TAG, "adInfoJSONObject-->" + adInfoJSONObject.toString());
                request.setDescription(EXTRA_SCHEME + adInfoJSONObject.toString());

                long requsetId = mDownloadManagerPro.enqueue(request);
                makeToast(adInfo, START_DOWNLOAD);
                LogUtil.d(TAG, "start download requsetId： " + requsetId + "   " + request);
                AdxReportHelper.report(adInfo, "41");
            }else{
                makeToast(adInfo, DOWNLOADING);
            }
        }
    }

    private static String getApkPath(String packageName) {
        return ValretixAdsConfig.AD_APK_ROOT_PATH + packageName + ".apk";
    }

    public static boolean isApkExist(String packageName) {
        File file = new File(getApkPath(packageName));
        return file.exists();
    }

    private static boolean isApkEnable(Context context, String packageName){
        boolean isEnale = true;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(getApkPath(packageName),
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            isEnale = false;
        }
        return isEnale;
    }

    public static AdData.AdInfo getAdInfoByPackageName(String packageName){
        return mDownloadMap.get(packageName);
    }

    private void makeToast(AdData.AdInfo adInfo, int type){
        if(!TextUtils.isEmpty(adInfo.getExtraInfo().getAppName())){
            if(type == START_DOWNLOAD){
                ToastUtil.makeShortToast(mContext,"开始下载: " + adInfo.getExtraInfo().getAppName());
            }else if(type == DOWNLOADING){
                ToastUtil.makeShortToast(mContext,"正在下载中: " + adInfo.getExtraInfo().getAppName());
            }
        }else {
            if(type == START_DOWNLOAD){
                ToastUtil.makeShortToast(mContext,"开始下载...");
            }else if(type == DOWNLOADING){
                ToastUtil.makeShortToast(mContext,"正在下载中...");
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
