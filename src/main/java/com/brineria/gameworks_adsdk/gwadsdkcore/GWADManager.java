/*
 * Coordinates ad SDK startup and display as a lazily created singleton. initialize stores the
 * activity and requests storage and network permission. On grant it reads the app and local
 * configs and asks for network config; when that callback fires it initializes each listed ad
 * source on the UI thread, saves the properties, and preloads after two seconds. Show calls
 * forward to GWADSDKFactory with the stored listeners. Video shows on non-WiFi networks go through
 * a confirmation dialog whose remaining count is stored under "4G_AD_DISMISS". Lifecycle callbacks
 * update currentActivity, which the asynchronous steps read through getActivity, and pass each
 * event on to every ad source.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gameworks_adsdk.utils.NetworkChecker;
import com.brineria.gwjniutils.gwcoreutils.permission.AndPermission;
import com.brineria.gwjniutils.gwcoreutils.permission.Permission;
import com.brineria.gwjniutils.gwcoreutils.permission.PermissionListener;
import com.brineria.gwjniutils.gwcoreutils.permission.Rationale;
import com.brineria.gwjniutils.gwcoreutils.permission.RationaleListener;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.List;

public class GWADManager {

    private boolean isAppValid = false;
    private boolean isSDKInitialized = false; //是否调用了initialize
    /**
     * Set by enableDebugOutput and read only while ad sources are being initialized, so it has to
     * be set before the network config callback arrives to have any effect.
     */
    private boolean isTestMode = false;
    private boolean isPreloading = false;
    /**
     * Set when preloading starts. The show methods stop only when both this flag and
     * isSDKInitialized are false.
     */
    private boolean isPreloaded = false;
    private boolean isNetworkConfigFetched = false;
    /**
     * Overwritten by the stored count before preloading. Each confirmed viewing on mobile data
     * lowers it by one, and once it reaches zero the dialog is skipped, provided a show listener
     * is set.
     */
    private int disableTimes = 3;//移动网络下仍弹出确认框的剩余次数
    private MaterialDialog wifiCheckDialog = null;//非WiFi网络下是否播放视频的确认对话框
    /**
     * Lets the dismiss listener tell a button press apart from an outside-touch or back dismissal,
     * so that a failure is reported only once.
     */
    private boolean isBtnClicked = false;

    private static GWADManager Instance = null;

    /**
     * Creates the shared instance on first use; every caller after that gets the same object.
     */
    public static GWADManager GetInstance() {
        if (Instance == null) {
            Instance = new GWADManager();
        }
        return Instance;
    }

    public void initialize(Activity activity) {
        if (isSDKInitialized)
            return;
        // The flag is set before permissions are granted. If the request is denied, the flag is
        // cleared so that initialize can be called again.
        isSDKInitialized = true;
        // Stored before the permission request, because the steps that run after the grant reach
        // the activity only through getActivity.
        currentActivity = activity;
        requestPermission(activity);
    }

    /**
     * Both configs are read before the network request because its callback starts initializing
     * the ad sources from the local data list. That callback may run off the UI thread, which is
     * why initloadStep2 posts to the UI thread.
     */
    private void initInstances(Activity activity) {
        GWADAppConfig.GetInstance().readConfig(activity);
        GWADLocalData.GetInstance().readConfig(activity);

        // 网络请求配置项
        GWADLocalData.GetInstance().requestNetworkConfig(new IGameworksADRequestCallback() {
            @Override
            public void Invoke() {
                initloadStep2();
            }
        });
    }

    /**
     * Request code 104 keeps this flow apart from the 102 used by RequestPermission. Only 104
     * clears isSDKInitialized on denial.
     */
    private void requestPermission(final Activity activity) {
        AndPermission.with(activity)
                .requestCode(104)
                .permission(Permission.STORAGE, Permission.NETWORK)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        if (requestCode == 104) {
                            initInstances(activity);
                        }

                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        if (requestCode == 104) {
                            isSDKInitialized = false;
                            showToast(activity, "存储权限申请被拒绝，应用程序可能无法正常启动");
                        }
                        // After a permanent denial, this opens the system settings dialog with
                        // request code 300.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(activity, 300).show();
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                })
                .start();
    }

    /**
     * Ignores a null context or null text, and posts the toast to the UI thread so that permission
     * callbacks can call it from any thread.
     */
    private void showToast(final Activity context, final CharSequence text) {
        if (context != null && text != null) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initloadStep2() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initloadStep2_Internal();
            }
        });
    }

    /**
     * For each source name, this looks up its template, turns on test mode if debug output was
     * enabled, and calls initComponents. The properties are written only after every source has
     * been set up.
     */
    private void initloadStep2_Internal() {
        // 初始化各广告源SDK
        List<String> adsrvlist = GWADLocalData.GetInstance().getAdSrv();
        GLog.Log(String.format("local adsrv:%s", FrameworkUtils.StringJoin(",", adsrvlist)));
        for (String adsrc : adsrvlist) {
            IGameworksADTemplate adsdk = GWADSDKFactory.getCustomADSDK(adsrc);
            if (isTestMode) {
                adsdk.enableTestMode();
            }
            adsdk.initComponents(getActivity());
        }
        isNetworkConfigFetched = true;
        GWADLocalData.GetInstance().writeAllProperty(getActivity());

        //调用preload
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preload_Internal();
            }
        }, 2000);
    }

    /**
     * The listener passed here only logs each preload event, so preload failures are never
     * reported to the host app.
     */
    private void preload_Internal() {
        preloadAd(getActivity(), new IGameworksADPreloadListener() {
            @Override
            public void onPreloadSuccess(String adid) {
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadSuccess %s", adid));
            }

            @Override
            public void onPreloadFailed(String adid, String msg) {
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadFailed %s %s", adid, msg));
            }

            @Override
            public void onInstADLoaded(String adid) {
                GLog.Log(String.format("GWADManager::preloadAd - onInstADLoaded %s", adid));
            }

            @Override
            public void onVideoADLoaded(String adid) {
                GLog.Log(String.format("GWADManager::preloadAd - onVideoADLoaded %s", adid));
            }

            @Override
            public void onBannerLoaded(String adid) {
                GLog.Log(String.format("GWADManager::preloadAd - onBannerLoaded %s", adid));
            }
        });
    }

    public void enableDebugOutput() {
        GLog.EnableDebugOutput(true);
        isTestMode = true;
    }

    private void RequestPermission() {
        GLog.Log("GWADManager::RequestPermission() !");

        // Uses request code 102, which the shared permissionListener checks for.
        AndPermission.with(getActivity())
                .requestCode(102)
                .permission(Permission.STORAGE, Permission.NETWORK, Permission.PHONE)
                .callback(permissionListener)
                // 用户拒绝一次权限后，再次申请时先弹出说明对话框
                .rationale(new RationaleListener() {
                    @Override public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .start();
    }

    /**
     * Needs currentActivity to be set, meaning initialize or an activity start or resume must have
     * run first.
     */
    public PackageManager getPackageManager() {
        return currentActivity.getApplicationContext().getPackageManager();
    }

    /**
     * Written by initialize, onActivityStart and onActivityResume; read by every asynchronous step
     * and by the video dialog.
     */
    Activity currentActivity;

    public Activity getActivity() {
        return currentActivity;
    }

    //读取移动网络下视频确认框的剩余次数后预加载
    private void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        // Returns without preloading if initialize has not been called. The fallback text "3"
        // matches the field's initial count.
        if (!isSDKInitialized) {
            GLog.LogError("Please call GWADManager preload. initialize first");
            return;
        }
        int cur = Integer.valueOf(GWADLocalData.GetInstance().readProperty("4G_AD_DISMISS","3"));
        disableTimes = cur;
        preload(activity, listener);
    }

    /**
     * These listeners are read when each show call is made, so changing a listener affects only
     * the shows made after the change.
     */
    IGameworksADBannerListener bannerListener;
    IGameworksADShowListener showListener;
    IGameworksADRewardListener rewardListener;
    IGameworksADPreloadListener preloadListener;

    public void setBannerListener(IGameworksADBannerListener listener) {
        bannerListener = listener;
    }

    public void setAdListener(IGameworksADShowListener listener) {
        showListener = listener;
    }

    public void setRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }

    private synchronized void preload(Activity activity, IGameworksADPreloadListener listener) {
        // Both flags are set before delegating, so the show gates open even if the factory's
        // preload fails.
        isPreloading = true;
        isPreloaded = true;
        GWADSDKFactory.getInstance().preloadAd(activity, listener);
    }

    //Banner广告对齐方式配置
    public synchronized void setBannerLayoutGravity(int nGravity) {
        GWADSDKFactory.getInstance().setBannerLayoutGravity(nGravity);
    }


    public synchronized void showBannerAd(Activity activity) {
        GWADSDKFactory.getInstance().showBannerAd(activity, bannerListener);
    }

    public synchronized void hideBannerAd(Activity activity) {
        GWADSDKFactory.getInstance().closeBannerAd(activity);
    }
    //重新加载Banner广告
    public synchronized void reloadBannerAd(Activity activity) {
        GWADSDKFactory.getInstance().reloadBanner(activity);
    }

    //尝试去展示插屏广告
    public synchronized void showInterstitialAd(final Activity activity) {
        // Blocks only when both flags are false; either one on its own lets the show go ahead.
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showInterstitialAd() - Please call GWADManager preload. initialize first");
            return;
        }

        GLog.Log("GWADManager::showInterstitialAd() - Calling showInterstitialAd");
        // Saves the current properties before the ad is shown.
        GWADLocalData.GetInstance().writeAllProperty(getActivity());
        try {
            // Interstitials get no reward listener. Any exception from the factory is turned into
            // an onShowFailed call.
            GWADSDKFactory.getInstance().showAd(activity,GWADConsts.GWADTypeInst, showListener, null);

        } catch (Exception e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onShowFailed(GWADConsts.RESULT_CODE_FAIL, "error");
            }
        }
    }


    //视频广告显示
    public synchronized void showVideoAd(final Activity pActivity) {
        // Closes any dialog left over from a previous call before deciding again.
        if (wifiCheckDialog != null) {
            wifiCheckDialog.dismiss();
            wifiCheckDialog = null;
        }
        if (disableTimes < 0) {
            disableTimes = 0;
        }
        // Example: with a count of 3 on mobile data, the dialog appears, and after three "观看" taps
        // the count is 0, so the next call on mobile data skips the dialog when a show listener is
        // set. Every other case, WiFi included, goes to the UI-thread branch.
        if (disableTimes <= 0 && showListener != null && !NetworkChecker.isNetworkWifi(pActivity)) {
            showVideoAdInternal(pActivity);
        } else {
            // Reset before a new dialog, so a press from an earlier dialog cannot suppress this
            // dialog's dismiss report.
            isBtnClicked = false;
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The network is checked again on the UI thread; on WiFi the video plays
                    // without a dialog.
                    if (NetworkChecker.isNetworkWifi(pActivity)) {
                        showVideoAdInternal(pActivity);
                    } else {
                        if (wifiCheckDialog != null) {
                            wifiCheckDialog.dismiss();
                        }
                        wifiCheckDialog = new MaterialDialog(pActivity)
                                .setTitle("提示")
                                .setMessage("您当前可能处在移动数据网络环境下，\n播放视频广告会消耗数据流量，要继续观看吗？");
                        wifiCheckDialog.setCanceledOnTouchOutside(true)
                                .setPositiveButton("观看", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is set before dismiss, so the dismiss listener
                                        // does not also report a failure. The lowered count is
                                        // saved at once, so it carries over to later sessions.
                                        isBtnClicked = true;
                                        disableTimes--;
                                        wifiCheckDialog.dismiss();
                                        GWADLocalData.GetInstance().writeProperty("4G_AD_DISMISS", Integer.toString(disableTimes));
                                        GWADLocalData.GetInstance().writeAllProperty(getActivity());
                                        showVideoAdInternal(pActivity);
                                    }
                                })
                                .setNegativeButton("离开", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Set before dismiss for the same reason, so that "离开"
                                        // reports onShowFailed only once.
                                        isBtnClicked = true;
                                        wifiCheckDialog.dismiss();
                                        if(showListener!= null) {
                                            showListener.onShowFailed(GWADConsts.RESULT_CODE_FAIL, "not wifi, user cancel");
                                        }
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Reports a failure only when the dialog closed without a
                                        // button press, such as a touch outside it.
                                        if (showListener != null && !isBtnClicked) {
                                            showListener.onShowFailed(GWADConsts.RESULT_CODE_FAIL, "not wifi, user cancel");
                                        }
                                    }
                                });
                        wifiCheckDialog.show();
                    }
                }
            });
        }
    }

    //视频广告内部显示逻辑
    private void showVideoAdInternal(Activity activity) {
        // Same gate as the interstitial path; a video reached through the dialog is checked here.
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showVideoAd() - Please call GWADManager preload. initialize first");
            return;
        }

        GLog.Log("GWADManager::showVideoAd() - Calling showVideoAd");

        try {
            // An exception here is reported to both the show listener and the reward listener,
            // whichever of them are set.
            GWADSDKFactory.getInstance().showAd(activity, GWADConsts.GWADTypeVideo, showListener, rewardListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onShowFailed(GWADConsts.RESULT_CODE_FAIL, "error");
            }
            if (rewardListener != null) {
                rewardListener.onADRewardFailed(GWADConsts.RESULT_CODE_FAIL, "error");
            }
        }
    }
    //展示测试面板
    public void showTestPanel(Activity activity) {
        // Same gate as the show methods.
        if (!isSDKInitialized && !isPreloaded) {
            GLog.LogError("GWADManager::showTestPanel() - Please call GWADManager preload. initialize first");
            return;
        }
        GWADSDKFactory.getInstance().showTestPanel(activity);
    }

    //app Activity生命周期回调
    public void onActivityStart(Activity activity) {
        // An exception from any source ends the loop and is swallowed, so the sources after it are
        // not notified of this event.
        currentActivity = activity;
        try {
            for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
                GWADSDKFactory.getCustomADSDK(adsrc).onActivityStart(activity);
            }
        } catch (Exception e) {

        }
    }

    public void onActivityStop(Activity activity) {
        try {
            for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
                GWADSDKFactory.getCustomADSDK(adsrc).onActivityStop(activity);
            }
        } catch (Exception e) {

        }
    }

    public void onActivityPause(Activity activity) {
        try {
            for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
                GWADSDKFactory.getCustomADSDK(adsrc).onActivityPause(activity);
            }
        } catch (Exception e) {

        }
    }

    public void onActivityResume(Activity activity) {
        currentActivity = activity;
        try {
            for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
                GWADSDKFactory.getCustomADSDK(adsrc).onActivityResume(activity);
            }
        } catch (Exception e) {

        }
    }

    public void onActivityDestroy(Activity activity) {
        try {
            for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
                GWADSDKFactory.getCustomADSDK(adsrc).onActivityDestroy(activity);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null runnable is ignored. On the main thread the runnable runs immediately; from any other
     * thread it is posted to a main-looper Handler and runs later.
     */
    public void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        //防止重复获取主线程的Looper
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        Handler h = new Handler(mainLooper);
        h.post(runnable);
    }

    /**
     * Used only by RequestPermission. On denial it shows a toast for code 102, and after a
     * permanent denial it opens the settings dialog with code 102.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 102) {
                GLog.Log("GWADManager::onSucceed() RequestPermission success !");
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 102) {
                Toast.makeText(getActivity(), "权限申请失败，这可能会影响部分功能的使用", Toast.LENGTH_LONG).show();
            }

            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // 引导用户到设置中去进行设置!
                AndPermission.defaultSettingDialog(getActivity(), 102).show();
            }
        }
    };
}
