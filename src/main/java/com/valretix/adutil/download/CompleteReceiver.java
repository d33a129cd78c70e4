package com.valretix.adutil.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.download.CompleteBaseReceiver;
import com.valretix.common.download.DownloadManagerPro;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

public class CompleteReceiver extends CompleteBaseReceiver {

    private static final String TAG = "ValretixAds_CompleteReceiver";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long requestId =
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            LogUtil.d(TAG, "download requestId：" + requestId);
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                LogUtil.d(TAG, "extras-->" + bundle);
            }

            LogUtil.d(TAG, "CompleteReceiver android.intent.action.DOWNLOAD_COMPLETE");

            DownloadManagerPro mDownloadManagerPro = new DownloadManagerPro(context.getApplicationContext());
            int status = mDownloadManagerPro.getStatusById(requestId);
            if(status == DownloadManager.STATUS_SUCCESSFUL){

                String path = mDownloadManagerPro.getLocalUri(requestId);
                //转换文件路径
                try {
                    Uri uri = Uri.parse(path);
                    String uriString = uri.toString();
                    LogUtil.d(TAG, "uri-->" + uriString);
                    if(!TextUtils.isEmpty(uriString) && uriString.contains("valretix") ){
                        AdData.AdInfo adInfo = null;
                        String description = mDownloadManagerPro.getDescById(requestId);
                        if(!TextUtils.isEmpty(description)){
                            description = description.replace(ApkDownloadService.EXTRA_SCHEME, "");
                            JSONObject jsonObject = new JSONObject(description);
                            adInfo = new AdData.AdInfo();
                            adInfo.decode(jsonObject);
                            AdxReportHelper.report(adInfo, "42");
                        }
                        File file = new File(new URI(uri.toString()));
                        if(file.exists()){
                            if(ContextUtil.verifyApkAvailability(context, file.getAbsolutePath())){
                                LogUtil.d(TAG, file.getAbsolutePath() + " is available");
                                ContextUtil.installPackage(context, file);//请求安装
                                if(adInfo != null){
                                    AdxReportHelper.report(adInfo, "43");
                                }
                            }else{
                                LogUtil.d(TAG, file.getAbsolutePath() + " is unavailable");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {

            LogUtil.d(TAG, "CompleteReceiver android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");

        }
    }
}
