/*
 * Groups constants for each third-party ad platform into nested interfaces, which serve only as
 * namespaces, so every field in them is implicitly public static final. Each group pairs a NAME
 * label and a VERSION string with the fully qualified class names of the platform SDK entry points
 * for each ad kind. Because these are string literals, code compiled against them embeds the
 * values, and dependents must be rebuilt when a value changes.
 */
package com.valretix.platform.core;

public final class PlatformConfigs {

    //-------------------------------缪斯---------------------------------
    public interface LmJoy {
        String NAME = "Lmjoy";
        String VIDEO_VERSION = "4.0.8";
        String CLASS_NAME_VIDEO = "com.lm.videosdkshell.VideoSdk";
        String INSERT_VERSION = "7.4.0.0";
        String CHANEL_ID = "default";
        String CLASS_NAME_INTERSTITIAL = "";
    }

    //-------------------------------InMobi---------------------------------
    public interface InMobi {
        /**
         * Fields are reached by name, such as InMobi.CLASS_NAME_NATIVE, so their order within a
         * group has no effect.
         */
        String NAME = "Inmobi";
        String VERSION = "7.1.1";
        String CLASS_NAME_INTERSTITIAL = "com.inmobi.ads.InMobiInterstitial";
        String CLASS_NAME_VIDEO = "com.inmobi.ads.InMobiInterstitial";
        String CLASS_NAME_NATIVE = "com.inmobi.ads.InMobiNative";
        String CLASS_NAME_SPLASH = "com.inmobi.ads.InMobiNative";
        String CLASS_NAME_INMOBISDK = "com.inmobi.sdk.InMobiSdk";
        /**
         * The $ marks a nested class in binary-name form, which is the form Class.forName expects,
         * unlike the dotted source form.
         */
        String CLASS_NAME_INMOBISDK_LOGLEVEL = "com.inmobi.sdk.InMobiSdk$LogLevel";
        /**
         * This is the only int constant here; all the others are Strings.
         */
        int MAX_RELOAD_COUNT = 3;
    }

    //-------------------------------Yumi---------------------------------
    public interface Yumi {
        String NAME = "Yumi";
        String VERSION = "3.0.2.1";
        String CLASS_NAME_INTERSTITIAL = "com.zenrimex.android.sdk.ads.publish.YumiInterstitial";
        String CLASS_NAME_VIDEO = "com.zenrimex.android.sdk.ads.publish.YumiMedia";
    }


    //-------------------------------ADVIEW---------------------------------
    public interface AdView{
        String NAME = "Adview";
        String VERSION = "3.4.2";
    }

    /**
     * Like the other groups, this one lists its fields in its own order; only the names matter.
     */
    public interface Aliyun{
        String VERSION = "2.2.52";
        String NAME = "Aliyun";
        String CLASS_NAME_INSERT_PROPERTIES = "cn.sirius.nga.properties.NGAInsertProperties";
        String CLASS_NAME_VIDEO_PROPERTIES = "cn.sirius.nga.properties.NGAVideoProperties";
        String CLASS_NAME_INTERSTITIAL = "cn.sirius.nga.properties.NGAInsertController";
        String CLASS_NAME_VIDEO = "cn.sirius.nga.properties.NGAVideoController";
        String CLASS_NAME_SDK = "cn.sirius.nga.NGASDK";

    }

    public interface Vivo{
        String VERSION = "2.4.1";
        String NAME = "Vivo";
        String CLASS_NAME_INTERSTITIAL = "com.vivo.mobilead.manager.VivoAdManager";
        String CLASS_NAME_NATIVE = "com.vivo.mobilead.nativead.VivoNativeAd";
        String CLASS_NAME_SPLASH = "com.vivo.mobilead.splash.VivoSplashAd";
    }

    public interface OPPO{
        String VERSION = "2.6.3";
        String NAME = "Oppo";
        String CLASS_NAME_VIDEO = "com.oppo.mobad.api.ad.RewardVideoAd";
        String CLASS_NAME_INTERSTITIAL = "com.oppo.mobad.api.ad.InterstitialAd";
        String CLASS_NAME_NATIVE = "com.oppo.mobad.api.ad.NativeAd";
        String CLASS_NAME_SPLASH = "com.oppo.mobad.api.ad.SplashAd";
        /**
         * Gives a separate label with the _YS suffix, which sits beside its own
         * CLASS_NAME_SPLASH_YS entry.
         */
        String NAME_VIDEO_YS = "Oppo_YS";
        String CLASS_NAME_SPLASH_YS = "com.oppo.mobad.api.ad.NativeAd";
    }

}
