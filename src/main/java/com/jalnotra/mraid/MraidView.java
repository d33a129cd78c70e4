package com.jalnotra.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;

/**
 * A web view that shows an HTML ad. Its links reach the state listener through the web client
 * the owner sets; mraid:// commands go on to the feature listener.
 */
public class MraidView extends RelativeLayout {
    /** Page that shows one cached image scaled to the view; the placeholders are replaced. */
    public static final String IMAGE_HTML = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
            + "<body style=\"margin:0;padding:0\"><img src=\"image_path\" width=\"bitmap_width\" height=\"bitmap_height\""
            + " style=\"width:100%;height:100%\"/></body></html>";

    /** Handler messages and preference files, for the video request. */
    public static class MessageHelper extends com.jalnotra.common.helper.MessageHelper {
    }

    private WebView webView;
    private MraidNativeFeatureListener featureListener;
    private MraidStateListener stateListener;
    private AdBean adBean;

    public MraidView(Context context, MraidNativeFeatureListener featureListener, MraidStateListener stateListener,
                     boolean expanded) {
        super(context);
        this.featureListener = featureListener;
        this.stateListener = stateListener;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public void setAdInfo(Context context, AdBean bean) {
        adBean = bean;
    }

    /** Loads the ad's HTML, or its page when the HTML is a url. */
    public void loadContent(Context context, AdBean bean) {
        setAdInfo(context, bean);
        String html = bean.getHtml();
        if (html == null)
            return;
        if (html.startsWith("http://") || html.startsWith("https://"))
            webView.loadUrl(html);
        else
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        if (stateListener != null)
            stateListener.mraidViewLoaded(this);
    }

    public void setWebClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setAdWebClient(WebViewClient client) {
        setWebClient(client);
    }
}
