/*
 * Gives the host app a static entry point in which every public call forwards to the GWADManager
 * singleton. initialize first checks that the app config file appears among the top-level asset
 * names, and only then starts the manager. Listeners should be set before ads are shown, because
 * the manager hands over whichever listeners are stored at the moment of each show call. The
 * lifecycle methods are meant to be called from the host activity's matching callbacks, so that
 * every configured ad source receives them.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.res.AssetManager;

import com.brineria.gameworks_adsdk.utils.GLog;

import java.io.IOException;

// 广告SDK基础封装类
public class GWADBox {
    // 广告SDK初始化，仅在app启动时候初始化一次即可
    static public void initialize(Activity activity){
        // When the config is missing the manager is never initialized, so later interstitial,
        // video and test-panel calls log an error instead of showing anything.
        if(isAppConfigExists(activity)){
            GWADManager.GetInstance().initialize(activity);
        }
        else{
            GLog.LogError(String.format("App config file [%s] not exists. Can't init ad system",GWADConsts.GWAD_DATA_APP_CONFIG));
        }
    }

    static public void enableDebugOutput(){
        GWADManager.GetInstance().enableDebugOutput();
    }

    static public void setAdListener(IGameworksADShowListener listener)
    {
        GWADManager.GetInstance().setAdListener(listener);
    }

    static public void setRewardListener(IGameworksADRewardListener listener)
    {
        GWADManager.GetInstance().setRewardListener(listener);
    }

    // Banner操作
    static public void setBannerLayoutGravity(int gravity){
        GWADManager.GetInstance().setBannerLayoutGravity(gravity);
    }
    static public void setBannerListener(IGameworksADBannerListener listener)
    {
        GWADManager.GetInstance().setBannerListener(listener);
    }
    static public void showBannerAd(Activity activity){ GWADManager.GetInstance().showBannerAd(activity); }
    static public void hideBannerAd(Activity activity){ GWADManager.GetInstance().hideBannerAd(activity); }

    // 展示插屏广告，可多次调用重复展示
    static public void showInterstitialAd(Activity activity){
        GWADManager.GetInstance().showInterstitialAd(activity);
    }

    // 展示视频广告，可多次调用重复展示
    static public void showVideoAd(Activity activity){
        GWADManager.GetInstance().showVideoAd(activity);
    }

    // 展示测试面板
    static public void showTestPanel(Activity activity){
        GWADManager.GetInstance().showTestPanel(activity);
    }

    //检测app配置是否存在
    static private boolean isAppConfigExists(Activity activity){
        // list("") returns only the names at the asset root, so a config file placed in a
        // subfolder is not found.
        AssetManager assetManager = activity.getAssets();
        try {
            String[] fileNames = assetManager.list("");
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].equals(GWADConsts.GWAD_DATA_APP_CONFIG.trim())){
                    return true;
                }
            }
        } catch (IOException e) {
        }
        // Reached both when no asset name matches and when listing the assets throws IOException,
        // which is swallowed.
        System.out.println("AppConfig不存在！");
        return false;
    }

    //Activity生命周期回调
    static public void onStop(Activity activity){
        GWADManager.GetInstance().onActivityStop(activity);
    }

    /**
     * Besides notifying the ad sources, this also makes the given activity the manager's current
     * activity for later asynchronous steps.
     */
    static public void onStart(Activity activity){
        GWADManager.GetInstance().onActivityStart(activity);
    }

    static public void onPause(Activity activity){
        GWADManager.GetInstance().onActivityPause(activity);
    }

    /**
     * Like onStart, this also replaces the manager's current activity.
     */
    static public void onResume(Activity activity){
        GWADManager.GetInstance().onActivityResume(activity);
    }

    static public void onDestroy(Activity activity){
        GWADManager.GetInstance().onActivityDestroy(activity);
    }
}
