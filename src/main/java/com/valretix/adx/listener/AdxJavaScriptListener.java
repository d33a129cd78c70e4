/*
 * Callbacks for three user actions on an ad page: replay, close and ad click.
 */
package com.valretix.adx.listener;

public interface AdxJavaScriptListener {
    /**
     * 点击replay回调
     */
    void onVideoReplay();
    /**
     * 点击close回调
     */
    void onAdClose();
    /**
     * 点击广告回调
     */
    void onDownloadClick();
}
