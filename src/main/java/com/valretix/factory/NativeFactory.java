/*
 * Detects which native ad SDKs are present at runtime and hands out a native platform object for
 * an ad slot and platform name. judgeThirdPartyPlatform probes classes with Class.forName into a
 * static name list. createPlatform fills the list on first use, builds a new object for a detected
 * name on every call, and records the first one per slot-plus-name key; getPlatform reads that
 * record. onDestory empties both collections, so the next createPlatform probes again.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.GDTNative;
import com.valretix.platform.nativead.InmobiNative;
import com.valretix.platform.nativead.ValretixNative;
import com.valretix.platform.nativead.UniplayNative;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 原生广告工厂类
 */
public class NativeFactory {

    //集合里边存放有效第三方平台
    private static ArrayList<String> mPlatformName = new ArrayList<String>();

    //保存返回第三方广告对象
    private static HashMap<String, BaseNativePlatform> mPlatformMap = new HashMap<String, BaseNativePlatform>();

    /**
     * 通过广告id获取该广告的 BaseNativePlatform对象
     *
     * @param interstitialId 广告位的id
     * @param type           在过滤结果中由活动分配的比率或各第三方SDK的权重所确定的第三方平台名称
     * @return 第三方平台对象
     */
    public static BaseNativePlatform getPlatform(String interstitialId, String type) {
        // Null or empty arguments give null without consulting the map.
        if (TextUtils.isEmpty(interstitialId) || TextUtils.isEmpty(type)) {
            return null;
        }
        // Keys are the slot id and platform name joined directly, e.g. "n1" + "Inmobi" =
        // "n1Inmobi", matching what createPlatform stores.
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
    public static BaseNativePlatform createPlatform(String interstitialId, String ThirdPartyFlags) {
        // Probing happens only while the list is empty; if no SDK was found, it repeats on every
        // call.
        if (mPlatformName.isEmpty()) {
            judgeThirdPartyPlatform();
        }
        // No object is shared here: each matching call constructs a new one, and a name that is
        // unknown or undetected leaves this null.
        BaseNativePlatform mPlatform = null;
        if ("GDT".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("GDT")) {
                mPlatform = new GDTNative();
            }
        } else if ("Inmobi".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Inmobi")) {
                mPlatform = new InmobiNative();
            }
        } else if ("Valretix".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Valretix")) {
                mPlatform = new ValretixNative();
            }
        } else if ("Uniplay".equals(ThirdPartyFlags)) {
            if (mPlatformName.contains("Uniplay")) {
                mPlatform = new UniplayNative();
            }
        }
        // The record for a key is written once. A second createPlatform for the same slot and
        // platform returns a new object, but getPlatform still returns the first.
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
        if (!mPlatformName.isEmpty()) {
            mPlatformName.clear();
        }
        try {
            // GDT is detected by its native-ad class. A missing class only prints the trace, and
            // the remaining probes still run.
            Class mClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (mClass != null) {
                mPlatformName.add("GDT");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.inmobi.ads.InMobiNative");
            if (mClass != null) {
                mPlatformName.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.valretix.platform.nativead.ValretixNative");
            if (mClass != null) {
                mPlatformName.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class mClass = Class.forName("com.uniplay.adsdk.AdNative");
            if (mClass != null) {
                mPlatformName.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (!mPlatformName.isEmpty() && mPlatformName.size() > 0) {
            for (String mPname : mPlatformName) {
                builder.append(mPname).append(",");
            }
        }
        String result = builder.toString();
        // The trailing comma is cut, so "GDT,Valretix," becomes "GDT,Valretix". The result is "" when no
        // SDK is found.
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Clears names and slot records only; the objects themselves are not called, and the next
     * createPlatform probes again.
     */
    public static void onDestory() {
        mPlatformName.clear();
        mPlatformMap.clear();
    }

}
