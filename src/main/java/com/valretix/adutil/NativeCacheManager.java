/*
 * Holds one backfill native ad per ad slot and platform in a process-wide synchronized map. Each
 * key is the slot id joined directly to the platform name; for example, slot "1001" and platform
 * "fb" give "1001fb". A later put with the same pair replaces the earlier entry. Keyed reads
 * return the result of clone() on the stored entry.
 */
package com.valretix.adutil;

import android.text.TextUtils;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Native递补缓存池
 *
 */

public class NativeCacheManager {

    private static final String TAG = "ValretixAds_NativeCacheManager";

    private static NativeCacheManager sInstance;

    private Map<String, NativeAdBeanPro> mCacheMap;

    private NativeCacheManager() {
        mCacheMap = Collections.synchronizedMap(new HashMap<String, NativeAdBeanPro>());
    }

    public static synchronized NativeCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeCacheManager();
        }
        return sInstance;
    }

    /**
     * Returns the live map itself, so callers share its entries and can change them. Iterating a
     * synchronizedMap requires holding the map's lock.
     */
    public Map<String, NativeAdBeanPro> getNativeCache() {
        return mCacheMap;
    }

    /**
     * 获取缓存广告的副本
     *
     * @param posId         广告位ID
     * @param platformName  广告所属平台
     */
    public NativeAdBeanPro getNativeCache(String posId, String platformName) {
        // An empty slot or platform, a missing key or a failing clone all yield null.
        if (TextUtils.isEmpty(posId) || TextUtils.isEmpty(platformName)) {
            return null;
        }
        NativeAdBeanPro result = null;
        String tempPosId = posId + platformName;
        if (mCacheMap != null && !mCacheMap.isEmpty()) {
            if (mCacheMap.containsKey(tempPosId)) {
                try {
                    result = mCacheMap.get(tempPosId).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     *
     * @param parsedData    广告
     * @param posId         广告位ID
     */
    public synchronized void putNativeBean(String posId, NativeAdBean parsedData) {
        if (null != parsedData) {
            NativeAdBeanPro nativeAdBeanPro = new NativeAdBeanPro();
            // The plain bean is converted into a new NativeAdBeanPro through exchange before it is
            // stored. A null bean is ignored.
            nativeAdBeanPro.exchange(parsedData);
            mCacheMap.put(posId + parsedData.platformName, nativeAdBeanPro);
        }
    }

    /**
     * 添加一支
     */
    public synchronized void putNativeBeanPro(String posId, NativeAdBeanPro nativeAdBeanPro) {
        if (nativeAdBeanPro != null) {
            mCacheMap.put(posId + nativeAdBeanPro.platformName, nativeAdBeanPro);
        }
    }


}
