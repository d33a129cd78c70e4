package com.valbevan.PostApocalypseBakery;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valbevan.PostApocalypseBakery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel_pujia8";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.1.5";
}
