/*
 * Handles navigation in the companion ad's WebView as a click. When the companion view reports a
 * touch, the companion's click-through URL, its click-tracking URLs and the view's center go to
 * access$3900. Loading then proceeds as the default WebViewClient decides.
 */
package com.jalnotra.video.vast.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.model.VASTCompanionAd;

import java.util.List;

final class CompanionClickWebViewClient extends WebViewClient {
    private VASTAdActivity activity;
    private VASTCompanionAd companionAd;

    CompanionClickWebViewClient(VASTAdActivity activity, VASTCompanionAd companionAd) {
        this.activity = activity;
        this.companionAd = companionAd;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("touch", "istouched=" + this.activity.companionView.isTouched());
        // Only navigations while isTouched() is true count as clicks, and the url argument is not
        // used for the click-through.
        if (this.activity.companionView.isTouched()) {
            String clickThroughUrl = this.companionAd.getCompanionClicks().getClickThrough();
            AdNetworkUtil.logInfo("clickThrough url: " + clickThroughUrl);
            List clickTrackingUrls = this.companionAd.getCompanionClicks().getClickTracking();
            // The center point is passed vertical first: top 100 and bottom 300 give 200.
            VASTAdActivity.access$3900(this.activity, clickThroughUrl, clickTrackingUrls, (activity.companionView.getBottom() + activity.companionView.getTop()) / 2, (activity.companionView.getRight() + activity.companionView.getLeft()) / 2);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
