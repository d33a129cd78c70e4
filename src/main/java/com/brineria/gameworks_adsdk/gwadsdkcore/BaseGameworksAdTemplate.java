/*
 * Reads per-ad-source settings from the shared local data store, building each key by appending a
 * fixed suffix to the source name. The scene and app-id getters pass null as the default. The
 * priority getters parse the stored text as an int and return the caller's default when parsing
 * throws.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import com.brineria.gameworks_adsdk.data.GWADLocalData;

public class BaseGameworksAdTemplate {
    /**
     * For a source named "foo" the key is "foo.appid"; the other string getters follow the same
     * pattern with ".banner", ".inst" and ".video".
     */
    public static String getAppid(String adsrc)
    {
        String key = adsrc + ".appid";
        return GWADLocalData.GetInstance().readProperty(key, null);
    }

    public static String getBannerSceneID(String adsrc)
    {
        String key = adsrc + ".banner";
        return GWADLocalData.GetInstance().readProperty(key, null);
    }

    public static String getInstSceneID(String adsrc)
    {
        String key = adsrc + ".inst";
        return GWADLocalData.GetInstance().readProperty(key, null);
    }

    public static String getVideoSceneID(String adsrc)
    {
        String key = adsrc + ".video";
        return GWADLocalData.GetInstance().readProperty(key, null);
    }


    /**
     * The default is passed as its decimal string, so for default 5 the fallback text is "5". If
     * the stored value is something like "abc", parseInt throws, the exception is logged and 5 is
     * returned.
     */
    public static int getBannerAdPriority(String adsrc, int defaultValue)
    {
        String key = adsrc + ".banner.adpriority";
        try {
            return Integer.parseInt(GWADLocalData.GetInstance().readProperty(key, Integer.toString(defaultValue)));
        }
        catch (Exception e){
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same parsing and fallback as the banner priority, using the key suffix ".inst.adpriority".
     */
    public static int getInstAdPriority(String adsrc, int defaultValue)
    {
        String key = adsrc + ".inst.adpriority";
        try {
            return Integer.parseInt(GWADLocalData.GetInstance().readProperty(key, Integer.toString(defaultValue)));
        }
        catch (Exception e){
            e.printStackTrace();
            return defaultValue;
        }
    }


    /**
     * Same parsing and fallback as the banner priority, using the key suffix ".video.adpriority".
     */
    public static int getVideoAdPriority(String adsrc, int defaultValue)
    {
        String key = adsrc + ".video.adpriority";
        try {
            return Integer.parseInt(GWADLocalData.GetInstance().readProperty(key, Integer.toString(defaultValue)));
        }
        catch (Exception e){
            e.printStackTrace();
            return defaultValue;
        }
    }
}
