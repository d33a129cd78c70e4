package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates one plugin per ad source name ("com.brineria.gameworks_adsdk.gwadsdk_<name>.GWADSDK_<name>")
 * and picks, for each show, the available plugin with the highest priority for the ad type.
 */
public class GWADSDKFactory {
    private static final String PLUGIN_CLASS = "com.brineria.gameworks_adsdk.gwadsdk_%s.GWADSDK_%s";
    private static final Map<String, IGameworksADTemplate> plugins = new HashMap<String, IGameworksADTemplate>();
    private static GWADSDKFactory Instance = null;

    public static synchronized GWADSDKFactory getInstance() {
        if (Instance == null) {
            Instance = new GWADSDKFactory();
        }
        return Instance;
    }

    // 按广告源名称获取插件实例，没有对应插件时返回空插件
    public static synchronized IGameworksADTemplate getCustomADSDK(String adsrc) {
        IGameworksADTemplate plugin = plugins.get(adsrc);
        if (plugin == null) {
            try {
                plugin = (IGameworksADTemplate) Class.forName(String.format(PLUGIN_CLASS, adsrc, adsrc)).newInstance();
            } catch (Exception e) {
                GLog.LogWarning(String.format("No ad plugin for source [%s]: %s", adsrc, e));
                plugin = new NullADSDK(adsrc);
            }
            plugins.put(adsrc, plugin);
        }
        return plugin;
    }

    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            getCustomADSDK(adsrc).preloadAd(activity, listener);
        }
    }

    public void setBannerLayoutGravity(int gravity) {
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            getCustomADSDK(adsrc).setBannerLayoutGravity(gravity);
        }
    }

    public void showBannerAd(Activity activity, IGameworksADBannerListener listener) {
        IGameworksADTemplate plugin = pick(GWADConsts.GWADTypeBanner);
        if (plugin == null) {
            if (listener != null) {
                listener.onBannerError(GWADConsts.GWADTypeNone);
            }
            return;
        }
        plugin.setBannerListener(listener);
        plugin.showBanner(activity);
    }

    public void closeBannerAd(Activity activity) {
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            getCustomADSDK(adsrc).hideBanner(activity);
        }
    }

    public void reloadBanner(Activity activity) {
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            getCustomADSDK(adsrc).reloadBanner(activity);
        }
    }

    public void showAd(Activity activity, String type, IGameworksADShowListener showListener, IGameworksADRewardListener rewardListener) {
        IGameworksADTemplate plugin = pick(type);
        if (plugin == null) {
            GLog.LogWarning(String.format("GWADSDKFactory::showAd - no %s ad available", type));
            if (showListener != null) {
                showListener.onShowFailed(GWADConsts.RESULT_CODE_FAIL, "no ad available");
            }
            if (rewardListener != null) {
                rewardListener.onADRewardFailed(GWADConsts.RESULT_CODE_FAIL, "no ad available");
            }
            return;
        }
        GLog.Log(String.format("GWADSDKFactory::showAd - %s from %s", type, plugin.getPluginName()));
        plugin.setAdListener(showListener);
        plugin.setAdRewardListener(rewardListener);
        plugin.showAd(activity, type);
    }

    // 测试面板：列出各广告源的状态
    public void showTestPanel(final Activity activity) {
        final StringBuilder sb = new StringBuilder();
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            IGameworksADTemplate p = getCustomADSDK(adsrc);
            sb.append(String.format("%s %s inst:%d/%b video:%d/%b banner:%d/%b\n", p.getPluginName(), p.getVersionCode(),
                    p.getPriority(GWADConsts.GWADTypeInst), p.isInstAdAvaliable(),
                    p.getPriority(GWADConsts.GWADTypeVideo), p.isVideoAdAvaliable(),
                    p.getPriority(GWADConsts.GWADTypeBanner), p.isBannerAdAvaliable()));
        }
        GLog.Log(sb.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog dialog = new MaterialDialog(activity).setTitle("GWADSDK " + GWADConsts.GWAD_VERSION_NAME).setMessage(sb.toString());
                dialog.setPositiveButton("OK", new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    // 选出该类型下可用且优先级最高的广告源
    private IGameworksADTemplate pick(String type) {
        IGameworksADTemplate best = null;
        for (String adsrc : GWADLocalData.GetInstance().getAdSrv()) {
            IGameworksADTemplate p = getCustomADSDK(adsrc);
            int priority = p.getPriority(type);
            if (priority <= 0 || !isAvailable(p, type)) {
                continue;
            }
            if (best == null || priority > best.getPriority(type)) {
                best = p;
            }
        }
        return best;
    }

    private static boolean isAvailable(IGameworksADTemplate p, String type) {
        if (GWADConsts.GWADTypeInst.equals(type)) {
            return p.isInstAdAvaliable();
        } else if (GWADConsts.GWADTypeVideo.equals(type)) {
            return p.isVideoAdAvaliable();
        } else if (GWADConsts.GWADTypeBanner.equals(type)) {
            return p.isBannerAdAvaliable();
        }
        return false;
    }

    // 没有插件类的广告源：什么也不做
    static class NullADSDK extends BaseGameworksAdTemplate implements IGameworksADTemplate {
        private final String name;

        NullADSDK(String name) {
            this.name = name;
        }

        public String getPluginName() { return name; }
        public String getVersionCode() { return GWADConsts.GWADSRV_NULLSDK; }
        public void initComponents(Activity activity) {}
        public void enableTestMode() {}
        public int getPriority(String type) { return 0; }
        public boolean isInstAdAvaliable() { return false; }
        public boolean isVideoAdAvaliable() { return false; }
        public boolean isBannerAdAvaliable() { return false; }
        public void reloadAd(Activity activity) {}
        public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {}
        public void showAd(Activity activity, String type) {}
        public void showInstAd(Activity activity) {}
        public void showVideoAd(Activity activity) {}
        public void showBanner(Activity activity) {}
        public void hideBanner(Activity activity) {}
        public void reloadBanner(Activity activity) {}
        public void setBannerLayoutGravity(int gravity) {}
        public void setAdListener(IGameworksADShowListener listener) {}
        public void setAdRewardListener(IGameworksADRewardListener listener) {}
        public void setBannerListener(IGameworksADBannerListener listener) {}
        public void onActivityStart(Activity activity) {}
        public void onActivityStop(Activity activity) {}
        public void onActivityPause(Activity activity) {}
        public void onActivityResume(Activity activity) {}
        public void onActivityDestroy(Activity activity) {}
    }
}
