/*
 * Single callback for tearing down an ad page's UI.
 */
package com.valretix.platform.core;

/**
 * 广告页面UI销毁
 *
 */
public interface IUIDestroy {
    void onDestroy();
}
