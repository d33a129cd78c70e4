/*
 * Decides which interstitial ad SDKs are present at runtime and hands out a platform object for an
 * ad slot and platform name. judgeThirdPartyPlatform probes for each SDK's class with
 * Class.forName and fills a static list of detected names. createPlatform fills that list on first
 * use, then builds or reuses an object only for a detected name, and records it under the slot id
 * joined with the name; getPlatform reads that record back. All three collections are static and
 * shared by every caller, so getPlatform gives null for a pair until createPlatform has run for
 * it. onDestory empties everything, so the next createPlatform probes again.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.interstitial.AdviewInterstitial;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.platform.interstitial.GDTInterstitial;
import com.valretix.platform.interstitial.InmobiInterstitial;
import com.valretix.platform.interstitial.ValretixInterstitial;
import com.valretix.platform.interstitial.MobvistaInterstitial;
import com.valretix.platform.interstitial.ToutiaoInterstitial;
import com.valretix.platform.interstitial.UniplayInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;
import com.valretix.platform.interstitialnative.GDT_YSInterstitial;
import com.valretix.platform.interstitialnative.Valretix_YSInterstitial;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 插屏广告工厂类
 */
public class InterstitialFactory {

    //集合里边存放有效第三方平台
    private static ArrayList<String> mPlatformName = new ArrayList<String>();

    //单例对象集合
    private static HashMap<String, BasePlatform> mSingleMap = new HashMap<String, BasePlatform>();

    //保存返回第三方广告对象
    private static HashMap<String, BasePlatform> mPlatformMap = new HashMap<String, BasePlatform>();

    /**
     * 通过广告id获取该广告的 BasePlatform对象
     *
     * @param interstitialId 广告位的id
     * @param type           在过滤结果中由活动分配的比率或各第三方SDK的权重所确定的第三方平台名称
     * @return 第三方平台对象
     */
    public static BasePlatform getPlatform(String interstitialId, String type) {
        // A null or empty slot id or platform name gives null at once, before the map is
        // consulted.
        if (TextUtils.isEmpty(interstitialId) || TextUtils.isEmpty(type)) {
            return null;
        }
        // The key is the two strings joined directly, e.g. slot "s1" and "GDT" give "s1GDT", which
        // is the same join createPlatform uses when it stores the object.
        if (mPlatformMap.containsKey(interstitialId + type)) {
            return mPlatformMap.get(interstitialId + type);
        }
        return null;
    }

    /**
     * 创建平台对象
     *
     * @param interstitialId  广告位的id
     * @param ThirdPartyFlags 在过滤结果中由活动分配的比率或各第三方SDK的权重所确定的第三方平台名称
     * @return 第三方平台对象
     */
    public static BasePlatform createPlatform(String interstitialId, String ThirdPartyFlags) {
        // Probing runs only while the detected list is empty, so after the first call the same set
        // is reused until onDestory clears it. When no SDK is found, the list stays empty and
        // every call probes again.
        if (mPlatformName.isEmpty()) {
            judgeThirdPartyPlatform();
        }
        // Stays null when the name matches no branch or its SDK was not detected, and that null is
        // what gets returned.
        BasePlatform mPlatform = null;
        // Each comparison calls equals on the literal, so a null platform name matches no branch
        // instead of throwing.
        if ("GDT".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("GDT")) {
                mPlatform = new GDTInterstitial();
            }
        } else if ("Inmobi".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Inmobi")) {
                mPlatform = new InmobiInterstitial();
            }
        } else if ("Adview".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Adview")) {
                // Adview, Yumi, Uniplay, Mobvista, Valretix and Valretix_YS each get one shared object
                // that every ad slot reuses. GDT, Inmobi, Toutiao and GDT_YS get a new object on
                // every call.
                if (!mSingleMap.containsKey("Adview")) {
                    mPlatform = new AdviewInterstitial();
                    mSingleMap.put("Adview", mPlatform);
                } else {
                    // Later requests for Adview, from any slot, get this same object back.
                    mPlatform = mSingleMap.get("Adview");
                }
            }
        } else if ("Yumi".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Yumi")) {
                if (!mSingleMap.containsKey("Yumi")) {
                    mPlatform = new YumiInterstitial();
                    mSingleMap.put("Yumi", mPlatform);
                } else {
                    mPlatform = mSingleMap.get("Yumi");
                }
            }
        } else if ("Uniplay".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Uniplay")) {
                if (!mSingleMap.containsKey("Uniplay")) {
                    mPlatform = new UniplayInterstitial();
                    mSingleMap.put("Uniplay", mPlatform);
                } else {
                    mPlatform = mSingleMap.get("Uniplay");
                }
            }
        } else if ("Mobvista".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Mobvista")) {
                if (!mSingleMap.containsKey("Mobvista")) {
                    mPlatform = new MobvistaInterstitial();
                    mSingleMap.put("Mobvista", mPlatform);
                } else {
                    mPlatform = mSingleMap.get("Mobvista");
                }
            }
        } else if ("Valretix".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Valretix")) {
                if (!mSingleMap.containsKey("Valretix")) {
                    mPlatform = new ValretixInterstitial();
                    mSingleMap.put("Valretix", mPlatform);
                } else {
                    mPlatform = mSingleMap.get("Valretix");
                }
            }
        } else if ("Toutiao".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Toutiao")) {
                mPlatform = new ToutiaoInterstitial();
            }
        } else if ("Valretix_YS".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Valretix_YS")) {
                if (!mSingleMap.containsKey("Valretix_YS")) {
                    mPlatform = new Valretix_YSInterstitial();
                    mSingleMap.put("Valretix_YS", mPlatform);
                } else {
                    mPlatform = mSingleMap.get("Valretix_YS");
                }
            }
        } else if ("GDT_YS".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("GDT_YS")) {
                mPlatform = new GDT_YSInterstitial();
            }
        }
        // Only detected names are recorded, and the first object stored under a slot-plus-name key
        // is never replaced. Calling createPlatform("s1", "GDT") twice builds two GDTInterstitial
        // objects, but getPlatform("s1", "GDT") keeps returning the first. A null slot id is
        // joined as the text "null", and getPlatform never looks that key up because it rejects
        // empty ids.
        if (mPlatformName.contains(ThirdPartyFlags)) {
            if (!mPlatformMap.containsKey(interstitialId + ThirdPartyFlags)) {
                mPlatformMap.put(interstitialId + ThirdPartyFlags, mPlatform);
            }
        }
        return mPlatform;
    }

    /**
     * 判断导入的第三方平台
     */
    public static String judgeThirdPartyPlatform() {
        StringBuilder builder = new StringBuilder("");
        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // names.
        if (!mPlatformName.isEmpty()) {
            mPlatformName.clear();
        }
        try {
            // A missing class only prints its stack trace and skips that name, so each later probe
            // still runs; detected names end up in this probe order.
            Class mClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
            if (mClass != null) {
                mPlatformName.add("GDT");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.jalnotra.adbid.AdInstlBIDView");
            if (mClass != null) {
                mPlatformName.add("Adview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial");
            if (mClass != null) {
                mPlatformName.add("Yumi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (mClass != null) {
                mPlatformName.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class mClass = Class.forName("com.uniplay.adsdk.InterstitialAd");
            if (mClass != null) {
                mPlatformName.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.mobvista.msdk.out.MVInterstitialHandler");
            if (mClass != null) {
                mPlatformName.add("Mobvista");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.valretix.platform.interstitial.ValretixInterstitial");
            if (mClass != null) {
                mPlatformName.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
            if (mClass != null) {
                mPlatformName.add("Toutiao");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.valretix.platform.interstitialnative.Valretix_YSInterstitial");
            if (mClass != null) {
                mPlatformName.add("Valretix_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // GDT_YS is detected through the GDT native-ad class rather than the interstitial
            // class, so either name can be present without the other.
            Class mClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (mClass != null) {
                mPlatformName.add("GDT_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (!mPlatformName.isEmpty() && mPlatformName.size() > 0) {
            for (String mPname : mPlatformName) {
                builder.append(mPname).append(",");
            }
        }
        // Names are joined in probe order and the trailing comma is cut, so "GDT,Valretix," becomes
        // "GDT,Valretix". The result is "" when no SDK is found.
        String result = builder.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Empties the detected names, the shared per-platform objects and the slot records. Nothing is
     * called on the objects themselves, and the next createPlatform probes again and builds fresh
     * ones.
     */
    public static void onDestory() {
        mPlatformName.clear();
        mSingleMap.clear();
        mPlatformMap.clear();
    }

}
