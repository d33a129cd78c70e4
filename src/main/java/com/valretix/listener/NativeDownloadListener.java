/*
 * Reports whether a download for a given NativeAdBean succeeded or failed.
 */
package com.valretix.listener;

import com.valretix.adutil.parser.NativeAdBean;

public interface NativeDownloadListener {

    public void onDownloadSucceeded(NativeAdBean nativeAd);

    public void onDownloadFailed(NativeAdBean nativeAd);
}
