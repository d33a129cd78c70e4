/*
 * Result callbacks for one native ad asset download, passing back the ad bean and both asset names
 * given to the task.
 */
package com.valretix.adx.listener;

import com.valretix.adutil.parser.NativeAdBean;

public interface NativeDownloadTaskListener {

    void onDownLoadSucceed(NativeAdBean nativeAdBean,String iconName,String imageName);
    void onDownLoadFailure(NativeAdBean nativeAdBean,String iconName,String imageName);
}
