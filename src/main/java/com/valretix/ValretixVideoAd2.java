package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

/**
 * Class to define video ads, delegating to the ValretixVideoAd registered in ClientProperties.sdkMap when present
 */
public class ValretixVideoAd2 extends ValretixVideoAd {

  private static final String TAG = "ValretixAds_ValretixVideoAd";

  /**
   * Constructor to init video ads
   * @param activity The Activity which instances it.
   * @param adsListener Refer to the IValretixAdsListener
   */
  public ValretixVideoAd2(Activity activity, IValretixAdsListener adsListener) {
    super(activity, adsListener);

  }

  @Override
  public boolean isReady(String blockId) {
    // Another instance registered under "video" receives the call; the registered instance
    // itself handles it, avoiding endless recursion.
    if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
      return ((ValretixVideoAd) ClientProperties.sdkMap.get("video")).isReady(blockId);
    } else {
      return super.isReady(blockId);
    }
  }

  @Override
  public void show(Activity activity, String blockId) {
    if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
      ((ValretixVideoAd) ClientProperties.sdkMap.get("video")).show(activity, blockId);
    } else {
      super.show(activity, blockId);
    }
  }


  @Override
  public void onMessageReceived(String msg) {
    if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
      ((ValretixVideoAd) ClientProperties.sdkMap.get("video")).onMessageReceived(msg);
    } else {
      super.onMessageReceived(msg);
    }
  }

  /**
   * Static methods are hidden, not overridden, so the call runs only when made through this class
   * name. A ValretixVideoAd reference never dispatches here.
   */
  public static void onStart() {
    // 父类方法为 public static 可供子类对父类的调用,相当于 super 调用
    ValretixVideoAd.onStart();
  }

  public static void onResume() {
    // 父类方法为 public static 可供子类对父类的调用,相当于 super 调用
    ValretixVideoAd.onResume();
  }

  public static void onPause() {
    // 父类方法为 public static 可供子类对父类的调用,相当于 super 调用
    ValretixVideoAd.onPause();
  }

  public static void onStop() {
    // 父类方法为 public static 可供子类对父类的调用,相当于 super 调用
    ValretixVideoAd.onStop();
  }

  public static void onDestroy() {
    // 父类方法为 public static 可供子类对父类的调用,相当于 super 调用
    ValretixVideoAd.onDestroy();
  }
}
