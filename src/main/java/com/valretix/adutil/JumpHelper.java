/*
 * Opens an ad's destination when it is clicked, choosing the route from the ad's own data. jump
 * prefers the ad's deep link when the target package is installed. Otherwise it dispatches on the
 * ad's jump type to an APK download, the app store, the system browser or a WebView overlay drawn
 * over the host activity's window. The market, system-browser and in-app-browser routes each send
 * an ADX report before launching. The overlay is built on the UI thread and removed by its own
 * back button, which broadcasts ACTION_JUMP_CHANGE locally and notifies the optional JumpListener.
 */
package com.valretix.adutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ToastUtil;

/**
 * 跳转帮助类
 */

public class JumpHelper {

    private static final String TAG = "ValretixAds_JumpHelper";
    /** 支持的跳转方式 0-应用静默下载，1-跳转到应用市场，2-跳转到系统浏览器， 3-跳转到应用内建的浏览器，7-通知栏方式*/
    private static final int JUMP_TYPE_SLIENT_DOWNLOAD = 0;
    private static final int JUMP_TYPE_APP_STORE = 1;
    private static final int JUMP_TYPE_SYSTEM_BROWSER = 2;
    public static final int JUMP_TYPE_DIY_BROWSER = 3;
    /**
     * Type 7 shares the download path with type 0 through the fall-through in jump.
     */
    private static final int JUMP_TYPE_NOTIFICATION = 7;

    /**
     * Action of the local broadcast sent when the in-app browser's back button closes the overlay.
     * It is delivered only within this process through LocalBroadcastManager.
     */
    public static final String ACTION_JUMP_CHANGE = "action_jump_change";

    private static JumpHelper sInstance;

    private JumpHelper() {
    }

    /**
     * Creates the single instance lazily. The null check is repeated inside the class lock, so two
     * threads that both pass the first check still construct only one instance.
     */
    public static JumpHelper getInstance() {
        if (sInstance == null) {
            synchronized (JumpHelper.class) {
                if (sInstance == null) {
                    sInstance = new JumpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 跳转
     *
     * @param activity 上下文环境，宿主activity
     * @param adInfo   要跳转到的adinfo
     */
    public void jump(Activity activity, AdData.AdInfo adInfo, String adxEventType) {
        // Same as the four-argument jump with no listener, so closing the in-app browser only
        // sends the local broadcast.
        jump(activity, adInfo, adxEventType, null);
    }

    /**
     * 跳转
     *
     * @param activity 上下文环境，宿主activity
     * @param adInfo   要跳转到的adinfo
     */
    public void jump(Activity activity, AdData.AdInfo adInfo, String adxEventType, JumpListener listener) {

        // A null activity or ad makes the call a silent no-op.
        if (activity == null || adInfo == null) {
            return;
        }

        // An empty target URL stops every route, including the deep-link branch below, although
        // that branch never reads the target URL.
        if (TextUtils.isEmpty(adInfo.getBasicInfo().getTargetUrl())) {
            LogUtil.d(TAG, "target url is null");
            return;
        }

        // The application context is used to start the market and browser activities, which is why
        // those intents carry FLAG_ACTIVITY_NEW_TASK.
        final Context context = activity.getApplicationContext();

        // The deep link is used only when it is non-empty and the ad's package is installed. This
        // route sends no ADX report.
        if (!TextUtils.isEmpty(adInfo.getBasicInfo().getDeepLink()) && ContextUtil.isApplicationInstalled(context,
                adInfo.getBasicInfo().getPackageName())) {
            /** 打开一个应用的activity*/
            LogUtil.d(TAG, "deepLinkUri-->" + adInfo.getBasicInfo().getDeepLink());
            // Any failure to parse or start the deep link is logged and swallowed. There is no
            // fallback to the jump-type routes.
            try {
                Intent deepLinkIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(adInfo.getBasicInfo().getDeepLink()));
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(deepLinkIntent);
            } catch (Exception e) {
                LogUtil.e(TAG, "not found support this protocol:" + adInfo.getBasicInfo().getDeepLink());
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(adInfo.getBasicInfo().getTargetUrl())) {
            // A jump type other than 0, 1, 2, 3 or 7 matches no case, so nothing happens.
            int jumpType = adInfo.getBasicInfo().getJumpType();
            switch (jumpType) {
                // Case 0 has no break, so it falls through to the same download call as type 7.
                case JUMP_TYPE_SLIENT_DOWNLOAD:
                    /** 静默下载*/
                case JUMP_TYPE_NOTIFICATION:
                    /** 通知栏方式*/
                    startDownloadApk(activity, adInfo);
                    break;
                case JUMP_TYPE_APP_STORE:
                    /** google play*/
                    AdxReportHelper.report(adInfo, adxEventType, "12");
                    try {
                        String destationUri = "market://details?id=" + adInfo.getBasicInfo().getTargetUrl();
                        LogUtil.d(TAG, "jump to application market： " + destationUri);
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(destationUri))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=" + adInfo.getBasicInfo()
                                        .getTargetUrl()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                case JUMP_TYPE_SYSTEM_BROWSER:
                    /** 系统浏览器*/
                    AdxReportHelper.report(adInfo, adxEventType, "10");
                    // Any exception from the browser launch, such as no handler for the URL's
                    // scheme, is printed and ignored. By then the report has already been sent.
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse(adInfo.getBasicInfo().getTargetUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case JUMP_TYPE_DIY_BROWSER:
                    /** 应用内建浏览器*/
                    AdxReportHelper.report(adInfo, adxEventType, "11");
                    // The overlay is attached to the window's decor view, so it covers the whole
                    // activity window and not only its content area.
                    initWebView(activity, getContentView(activity), adInfo, listener);
                    break;
            }

        }
    }

    /**
     * Builds a full-window overlay with a URL field at the top, the WebView below it and a back
     * button at the bottom. The parent layout is created on the calling thread. The children are
     * added and the overlay is attached inside runOnUiThread, because view changes must run on the
     * UI thread.
     */
    private void initWebView(final Activity activity, final ViewGroup contentView, final AdData.AdInfo adInfo,
                             final JumpListener listener) {
        final Context context = activity.getApplicationContext();
        final RelativeLayout webViewParentView = new RelativeLayout(context);
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {


                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                webViewParentView.setBackgroundColor(Color.WHITE);


                EditText editText = new EditText(context);
                RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                editTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The fixed id lets the WebView's BELOW rule place it under this field.
                editText.setId(android.R.id.edit);
                editText.setText(adInfo.getBasicInfo().getTargetUrl());
                editText.setTextColor(Color.BLACK);
                webViewParentView.addView(editText, editTextParams);

                final WebView webView = new WebView(context);
                webView.requestFocus();
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // JavaScript and DOM storage are enabled so script-driven landing pages can run.
                // Wide viewport together with overview mode fits the page width to the screen.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // Setting a plain WebViewClient keeps followed links inside this WebView instead
                // of passing them to an external browser.
                webView.setWebViewClient(new WebViewClient());
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                webViewParams.addRule(RelativeLayout.BELOW, android.R.id.edit);
                webViewParentView.addView(webView, webViewParams);
                // Loads the target URL at once. The field above shows that URL, but the code never
                // reads it back, so editing the field does not navigate.
                webView.loadUrl(adInfo.getBasicInfo().getTargetUrl());

                Button backButton = new Button(context);
                backButton.setText("返回");
                RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                        .MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                backButton.setId(android.R.id.button3);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is detached from the window before stopLoading and destroy,
                        // because a WebView should be detached before it is destroyed. The
                        // broadcast and the listener callback come after, so receivers find the
                        // overlay already gone.
                        contentView.removeView(webViewParentView);
                        webView.stopLoading();
                        webView.destroy();
                        Intent intent = new Intent(ACTION_JUMP_CHANGE);
                        //发送跳转变化广播
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        if (listener != null) {
                            listener.onBrowserClose();
                        }
                    }
                });
                webViewParentView.addView(backButton, backButtonParams);

                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Uses FrameLayout params, matching the decor view's layout type, and fills it in
                // both directions.
                contentView.addView(webViewParentView, frameLayoutParams);


            }
        });


    }

    /**
     * 开始下载，点击按钮开始下载
     */
    private void startDownloadApk(final Activity activity, final AdData.AdInfo adInfo) {
        // The download runs in ApkDownloadService, which receives the ad under the extra_adinfo
        // key. The network type decides whether it starts at once, after the user confirms, or not
        // at all.
        final Context context = activity.getApplicationContext();
        // Type 1 starts the service immediately, type 0 asks first, and any other value only shows
        // a toast. The type is read again for the second check, so the two readings can differ.
        if (1 == ContextUtil.getNetworkTypeInt(context)) {
            /** 如果是wifi状态直接下载*/
            context.startService(new Intent(context, ApkDownloadService.class).putExtra("extra_adinfo", adInfo));
        } else if (ContextUtil.getNetworkTypeInt(context) == 0) {
            // The dialog is built from the activity, not the application context, because a dialog
            // needs an activity window. It ignores the back key and touches outside it, so the
            // user must press a button.
            AlertDialog normalDialog = new AlertDialog.Builder(activity)
                    .setTitle("警告")
                    .setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startService(new Intent(context, ApkDownloadService.class).putExtra
                                    ("extra_adinfo", adInfo));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog. Nothing is downloaded or reported.
                            dialog.dismiss();
                        }
                    }).create();
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.show();
        } else {
            ToastUtil.makeShortToast(context, "network error");
        }

    }

    /**
     * 获取窗口的根视图
     */
    private ViewGroup getContentView(Activity activity) {
        // The decor view is the window's root FrameLayout, so the cast to ViewGroup holds.
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
