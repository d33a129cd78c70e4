/*
 * Keeps one shared factory instance that detects which video ad SDKs are present and builds a
 * video platform object for a named platform. createAdPlatform probes classes through
 * getPlatformList on first use, constructs a new object for a detected name, and keeps it only if
 * the object's own checkEnv passes. getPlatform and getCacheReady read those kept objects, and
 * onResume, onPause and onDestroy forward lifecycle events to them. State lives in the instance
 * from getInstance, not in static fields, so callers share it through that one instance.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.IUIDisplay;
import com.valretix.platform.video.AdviewVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.DorraRexVideo;
import com.valretix.platform.video.InMobiVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LmjoyVideo;
import com.valretix.platform.video.ValretixVideo;
import com.valretix.platform.video.MobvistaVideo;
import com.valretix.platform.video.OnewayVideo;
import com.valretix.platform.video.ToutiaoVideo;
import com.valretix.platform.video.UniplayVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.platform.videonative.GDT_YSVideo;
import com.valretix.platform.videonative.Valretix_YSVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFactory {
    /**
     * Detected SDK names in probe order; the wrapper synchronizes each single add, clear and
     * contains on the list.
     */
    private List<String> mPlatformName = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Maps a platform name to the latest object that passed its environment check; a later passing
     * object for the same name replaces the earlier one.
     */
    private Map<String, BaseVideoPlatform> mPlatforms = new HashMap<String, BaseVideoPlatform>();

    /**
     * Marked volatile so a thread that sees a non-null value also sees the fully constructed
     * instance, as double-checked locking needs.
     */
    private static volatile VideoFactory sInstance;

    /**
     * 单例模式，双重检查机制
     */
    public static VideoFactory getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (VideoFactory.class) {
                if (sInstance == null) {
                    sInstance = new VideoFactory();
                }
            }
        }

        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private VideoFactory() {
        //空构造方法
    }

    /**
     * 平台是否已缓存完成（状态码为2）
     *
     * @param platform 第三方平台名称
     */
    public boolean getCacheReady(String platform) {
        if (mPlatforms.isEmpty()) {
            return false;
        }
        if (mPlatforms.containsKey(platform)) {
            BaseVideoPlatform plt = mPlatforms.get(platform);
            // Only status 2 counts as cached. Any other code, or a name that never passed
            // checkEnv, gives false.
            return plt.getStatusCode() == 2;
        } else {
            return false;
        }
    }

    /**
     * 获取已创建并通过环境检查的平台对象
     *
     * @param platform 第三方平台名称
     */
    public BaseVideoPlatform getPlatform(String platform) {
        // A null or empty name gives null.
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        if (mPlatforms.containsKey(platform)) {
            return mPlatforms.get(platform);
        }
        return null;
    }

    /**
     * An object that fails its check is still returned by createAdPlatform but not kept, so
     * getPlatform, getCacheReady and the lifecycle methods never see it.
     */
    private void checkEnv(String platform, BaseVideoPlatform video) {
        if (video.checkEnv()) {
            mPlatforms.put(platform, video);
        }
    }

    /**
     * 创建平台对象
     *
     * @param platform 第三方平台名称
     * @return 返回的第三方平台对象
     */
    public BaseVideoPlatform createAdPlatform(String platform) {
        // A null or empty name gives null before any probing happens.
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        BaseVideoPlatform platformObj = null;

        // getPlatformList rebuilds the list by probing, so it is called only while the list is
        // empty. If no SDK is found, it probes again on each call.
        if (mPlatformName.isEmpty()) {
            getPlatformList();//获取当前引入的第三方平台
        }

        // These are separate ifs rather than else-if, but a name equals at most one literal, so at
        // most one object is built. For example, "Vungle" builds a VungleVideo only if the Vungle
        // class was found.
        if ("Yumi".equals(platform) && mPlatformName.contains("Yumi")) {
            platformObj = new YumiVideo();
        }
        if ("Vungle".equals(platform) && mPlatformName.contains("Vungle")) {
            platformObj = new VungleVideo();
        }
        if ("DorraRex".equals(platform) && mPlatformName.contains("DorraRex")) {
            platformObj = new DorraRexVideo();
        }
        if ("Uniplay".equals(platform) && mPlatformName.contains("Uniplay")) {
            platformObj = new UniplayVideo();
        }
        if ("Oneway".equals(platform) && mPlatformName.contains("Oneway")) {
            platformObj = new OnewayVideo();
        }
        if ("Adview".equals(platform) && mPlatformName.contains("Adview")) {
            platformObj = new AdviewVideo();
        }
        if ("Mobvista".equals(platform) && mPlatformName.contains("Mobvista")) {
            platformObj = new MobvistaVideo();
        }
        if ("Lmjoy".equals(platform) && mPlatformName.contains("Lmjoy")) {
            platformObj = new LmjoyVideo();
        }
        if ("Valretix".equals(platform) && mPlatformName.contains("Valretix")) {
            platformObj = new ValretixVideo();
        }

        if ("GDT_YS".equals(platform) && mPlatformName.contains("GDT_YS")) {
            platformObj = new GDT_YSVideo();
        }
        if ("Valretix_YS".equals(platform) && mPlatformName.contains("Valretix_YS")) {
            platformObj = new Valretix_YSVideo();
        }
        if ("Kingsoft".equals(platform) && mPlatformName.contains("Kingsoft")) {//金山广告sdk
            platformObj = new KingsoftVideo();
        }
        if ("Toutiao".equals(platform) && mPlatformName.contains("Toutiao")) {// 穿山甲广告sdk
            platformObj = new ToutiaoVideo();
        }
        if ("Inmobi".equals(platform) && mPlatformName.contains("Inmobi")) {//Inmobi广告sdk
            platformObj = new InMobiVideo();
        }

        // A name that is unknown or whose SDK was not detected leaves this null, and then nothing
        // is checked or kept.
        if (platformObj != null) {
            checkEnv(platform, platformObj);
        }

        // The new object is returned whether or not it passed checkEnv.
        return platformObj;
    }

    /**
     * 获取已进入应用的第三方平台
     *
     * @return 以逗号分隔的平台名称
     */
    public String getPlatformList() {
        StringBuilder builder = new StringBuilder();
        // Cleared first so each call rebuilds the list rather than adding duplicates.
        mPlatformName.clear();
        try {
            // A missing class only prints its trace and skips that name; every later probe still
            // runs.
            Class mClass = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiMedia");
            if (mClass != null) {
                mPlatformName.add("Yumi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.vungle.publisher.VunglePub");
            if (mClass != null) {
                mPlatformName.add("Vungle");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.dorrarex.SDK.Dorrarex");
            if (mClass != null) {
                mPlatformName.add("DorraRex");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.uniplay.adsdk.VideoAd");
            if (mClass != null) {
                mPlatformName.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("mobi.oneway.sdk.OnewaySdk");
            if (mClass != null) {
                mPlatformName.add("Oneway");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.jalnotra.video.AdViewVideoManager");
            if (mClass != null) {
                mPlatformName.add("Adview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.mobvista.msdk.out.MVRewardVideoHandler");
            if (mClass != null) {
                mPlatformName.add("Mobvista");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.lm.videosdkshell.VideoSdk");
            if (mClass != null) {
                mPlatformName.add("Lmjoy");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.valretix.platform.video.ValretixVideo");
            if (mClass != null) {
                mPlatformName.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // GDT_YS is detected by the GDT native-ad class, and Valretix_YS below by this
            // library's native-ad class rather than a video class.
            Class mClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (mClass != null) {
                mPlatformName.add("GDT_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class mClass = Class.forName("com.valretix.platform.nativead.ValretixNative");
            if (mClass != null) {
                mPlatformName.add("Valretix_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class mClass = Class.forName("com.ksc.ad.sdk.KsyunAdSdk");
            if (mClass != null) {
                mPlatformName.add("Kingsoft");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class mClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            if (mClass != null) {
                mPlatformName.add("Toutiao");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Inmobi is detected through its interstitial class.
            Class mClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (mClass != null) {
                mPlatformName.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        if (!mPlatformName.isEmpty()) {
            for (String mPname : mPlatformName) {
                builder.append(mPname).append(",");
            }
        }

        // Names are joined in probe order and the trailing comma is cut, so "Yumi,Valretix," becomes
        // "Yumi,Valretix". The result is "" when none is found.
        String result = builder.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * resume事件[如果有的话。参考:{@link IUIDisplay}]，向所有平台传递该事件
     */
    public void onResume() {
        // Iterates the kept objects only; those not implementing IUIDisplay are skipped.
        for (BaseVideoPlatform baseVideo : mPlatforms.values()) {
            if (baseVideo instanceof IUIDisplay) {
                ((IUIDisplay) baseVideo).onResume();
            }
        }
    }

    /**
     * pause事件[如果有的话。参考:{@link IUIDisplay}]，向所有平台传递该事件
     */
    public void onPause() {
        // Same rule as onResume: only kept objects that implement IUIDisplay get the call.
        for (BaseVideoPlatform baseVideo : mPlatforms.values()) {
            if (baseVideo instanceof IUIDisplay) {
                ((IUIDisplay) baseVideo).onPause();
            }
        }
    }

    /**
     * destroy事件[如果有的话。参考:{@link IUIDestroy}]，向所有平台传递该事件
     */
    public void onDestroy() {
        // Forwards destroy to kept objects that implement IUIDestroy but leaves the map and name
        // list as they are, so getPlatform still returns those objects afterwards.
        for (BaseVideoPlatform baseVideo : mPlatforms.values()) {
            if (baseVideo instanceof IUIDestroy) {
                ((IUIDestroy) baseVideo).onDestroy();
            }
        }
    }
}
