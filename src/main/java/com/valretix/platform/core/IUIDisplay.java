/*
 * Callbacks for an ad page's UI becoming visible or hidden.
 */
package com.valretix.platform.core;

/**
 * 广告页面UI显示
 *
 */
public interface IUIDisplay {
    void onResume();
    void onPause();
}
