/*
 * Same click handling as the companion WebView, but for the icon. A navigation while iconView
 * reports a touch sends the icon's click-through URL, its click-tracking URLs and the view's
 * center to access$3900. The default WebViewClient then decides the loading.
 */
package com.jalnotra.video.vast.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.model.VASTIcon;

import java.util.List;

final class IconClickWebViewClient extends WebViewClient {
    private VASTAdActivity activity;
    private VASTIcon icon;

    IconClickWebViewClient(VASTAdActivity activity, VASTIcon icon) {
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("touch", "istouched=" + this.activity.iconView.isTouched());
        if (this.activity.iconView.isTouched()) {
            String clickThroughUrl = this.icon.getIconClicks().getClickThrough();
            AdNetworkUtil.logInfo("clickThrough url: " + clickThroughUrl);
            List clickTrackingUrlList = this.icon.getIconClicks().getClickTracking();
            // The arguments after the list are the center, vertical then horizontal: left 0 and
            // right 50 give 25 as the last one.
            VASTAdActivity.access$3900(this.activity, clickThroughUrl, clickTrackingUrlList, (activity.iconView.getBottom() + activity.iconView.getTop()) / 2, (activity.iconView.getRight() + activity.iconView.getLeft()) / 2);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
