/*
 * Lists version strings for the library and each supported ad platform as compile-time constants,
 * so dependent code embeds the values and must be recompiled after a change. Some values equal
 * entries in PlatformConfigs, but nothing links them, so each copy has to be edited on its own.
 */
package com.valretix.platform.core;

public final class Versions {
    public final static String VALRETIX_VERSION = "3.11.0";
    public final static String GDT_VERSION = "4.18.569";
    public final static String ONE_WAY_VERSION = "1.3.0";
    public final static String YEZI_VERSION = "3.4.6";
    public final static String DIANYUN_VRESION = "4.2.2";
    public final static String OPPO_VRESION = "2.6.3";
    public final static String MEIZU_VERSION = "2.3.1";
    public final static String KINGSOFT_VERSION = "4.0.3";
    public final static String LENOVO_VERSION = "3.3";
    public final static String VUNGLE_VERSION = "5.1.0";
    public final static String XIAO_MI_VERSION = "20170622";
    public final static String GIONEE_VERSION = "1.7.6.e";
    public final static String YOULAN_VERSION = "1.0.6";
    public final static String MOBVISTA_VERSION = "8.7.4";
    public static final String TAP_JOY_VERSION = "11.11.0";
    public final static String UNIPLAY_VERSION = "5.7.4";
    public final static String FACEBOOK_VERSION = "4.13.2";
    public final static String TOU_TIAO_VERSION ="1.9.3";
    public final static String ALIGAME_VERSION ="2.2.52";
    public final static String DOMOB_VIDEO_VERSION ="1.1.2";
    public final static String DORRAREX_VERSION ="2.5.2";
    public final static String INMOBI_VERSION ="6.1.1";
    public final static String YUMI_VERSION = "3.0.2.1";
    public final static String APPLOVIN_VERSION = "7.3.1";
    public final static String IRON_SOURCE_VERSION = "6.7.3";
    public final static String CHARTBOOST_VERSION = "6.5.1";
    public final static String ALIYUN_VERSION = "2.2.52";
    public final static String UNITY_VERSION = "2.1.0";
    public final static String ADVIEW_VERSION = "3.4.2";
    public final static String VIVO_VERSION = "2.4.1";
    public final static String OPPO_VERSION = "2.6.3";
    public final static String ADCOLONY_VERSION = "3.2.0";
    public final static String LMJOY_VERSION = "4.0.8";
    public final static String ADMOB_VERSION = "11.0.4";
}
