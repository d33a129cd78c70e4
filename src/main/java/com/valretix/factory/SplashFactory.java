/*
 * Holds one shared splash platform object per detected SDK, plus a comma-separated list of their
 * names. judgeThirdPartySplashPlatform probes each SDK's class with Class.forName; only when the
 * class loads does it construct the matching object and store it by name. createPlatform and
 * getPlatform then just look that object up. Nothing is built on demand, so
 * judgeThirdPartySplashPlatform has to run before either lookup can return anything, and running
 * it again replaces each stored object with a new one.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.splash.AdviewSplash;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.DorraRexSplash;
import com.valretix.platform.splash.GDTSplash;
import com.valretix.platform.splash.InmobiSplash;
import com.valretix.platform.splash.ValretixSplash;
import com.valretix.platform.splashnative.GDT_YSSplash;
import com.valretix.platform.splashnative.Valretix_YSSplash;

import java.util.HashMap;

public class SplashFactory {
    private static final String TAG = "ValretixAds_SplashFactory";
    /**
     * Maps a platform name to its splash object; filled only by the probe method and never
     * cleared.
     */
    private static HashMap<String, BaseSplashPlatform> hashMap = new HashMap<String, BaseSplashPlatform>();
    /**
     * Names found by the most recent probe, comma-joined; "" until the probe has run.
     */
    private static String adlist = "";

    /**
     * @param ThirdPartyFlags 当前平台标识
     * @return 第三方平台对象
     */
    public static BaseSplashPlatform createPlatform(String ThirdPartyFlags) {
        BaseSplashPlatform baseSplashPlatform = null;
        // An empty map means the probe has not run or found no SDK; this is logged and null is
        // returned.
        if (hashMap.size() < 1) {
            LogUtil.w(TAG, "thirdParty hashmap error!!!");
            return null;
        }
        // A null or empty name is logged and gives null.
        if (TextUtils.isEmpty(ThirdPartyFlags)) {
            LogUtil.w(TAG, "thirdPartyName error!!!");
            return null;
        }

        // Every caller gets the same stored object for a name; an unknown name gives null.
        if (hashMap.containsKey(ThirdPartyFlags)) {
            baseSplashPlatform = hashMap.get(ThirdPartyFlags);
        }
        return baseSplashPlatform;
    }

    /**
     * Same lookup without the emptiness checks or logging; a null name finds nothing because no
     * null key is ever stored.
     */
    public static BaseSplashPlatform getPlatform(String ThirdPartyFlags) {
        BaseSplashPlatform baseSplashPlatform = null;
        if (hashMap.containsKey(ThirdPartyFlags)) {
            baseSplashPlatform = hashMap.get(ThirdPartyFlags);
        }
        return baseSplashPlatform;
    }

    public static String getAdList() {
        return adlist;
    }

    public static void judgeThirdPartySplashPlatform() {
        StringBuilder builder = new StringBuilder();
        try {
            Class cls = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (cls != null) {
                builder.append("GDT").append(",");
            }
            // Reached only if Class.forName did not throw, because the exception skips the rest of
            // the try block. So a platform is stored exactly when its class loads.
            BaseSplashPlatform gdtSplash = new GDTSplash();
            hashMap.put("GDT", gdtSplash);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("com.jalnotra.adbid.AdSpreadBIDView");
            if (cls != null) {
                builder.append("Adview").append(",");
            }
            BaseSplashPlatform adviewSplash = new AdviewSplash();
            hashMap.put("Adview", adviewSplash);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Inmobi splash is detected through the InMobi native-ad class.
            Class cls = Class.forName("com.inmobi.ads.InMobiNative");
            if (cls != null) {
                builder.append("Inmobi").append(",");
            }
            BaseSplashPlatform inmobiSplash = new InmobiSplash();
            hashMap.put("Inmobi", inmobiSplash);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class c = Class.forName("com.dorrarex.SDK.Dorrarex");
            if (c != null) {
                builder.append("DorraRex").append(",");
            }
            BaseSplashPlatform baseSplashPlatform = new DorraRexSplash();
            hashMap.put("DorraRex", baseSplashPlatform);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class c = Class.forName("com.valretix.platform.splash.ValretixSplash");
            if (c != null) {
                builder.append("Valretix").append(",");
            }
            BaseSplashPlatform baseSplashPlatform = new ValretixSplash();
            hashMap.put("Valretix", baseSplashPlatform);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class c = Class.forName("com.valretix.platform.splashnative.Valretix_YSSplash");
            if (c != null) {
                builder.append("Valretix_YS").append(",");
            }
            BaseSplashPlatform baseSplashPlatform = new Valretix_YSSplash();
            hashMap.put("Valretix_YS", baseSplashPlatform);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // GDT_YS is detected through the GDT native-ad class, separately from the GDT splash
            // class.
            Class c = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (c != null) {
                builder.append("GDT_YS").append(",");
            }
            BaseSplashPlatform baseSplashPlatform = new GDT_YSSplash();
            hashMap.put("GDT_YS", baseSplashPlatform);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // For example, "GDT,Valretix," becomes "GDT,Valretix". The result is "" if nothing was found.
        adlist = builder.toString();
        if (!TextUtils.isEmpty(adlist)) {
            adlist = adlist.substring(0, adlist.length() - 1);
        }
    }
}
