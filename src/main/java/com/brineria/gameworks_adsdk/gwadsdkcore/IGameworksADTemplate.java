package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

// 广告源插件接口，每个广告源一个实现
public interface IGameworksADTemplate {
    String getPluginName();

    String getVersionCode();

    void initComponents(Activity activity);

    void enableTestMode();

    int getPriority(String type);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    void reloadAd(Activity activity);

    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void showAd(Activity activity, String type);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void reloadBanner(Activity activity);

    void setBannerLayoutGravity(int gravity);

    void setAdListener(IGameworksADShowListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);

    void setBannerListener(IGameworksADBannerListener listener);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityDestroy(Activity activity);
}
