/*
 * Shows a splash ad as a local HTML page in a full-size WebView added to the caller's container.
 * showSplash finds an index.html among the files under a directory and loads it. When the page
 * finishes loading, it pushes the ad's fields as a JSON object into the page's setData function
 * and reports the ad as presented. The page calls back through a bridge object registered under a
 * fixed name, and its close, click and skip calls are forwarded to the listener. onDestory
 * detaches and destroys the WebView created by showSplash.
 */
package com.valretix.platform.splashnative;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.inteface.NativeJavaScriptInterface;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashNativeView {

    private static final String TAG = "ValretixAds_SplashNativeView";
    private WebView mWebView;
    /**
     * Held weakly so this view does not keep the activity alive; the page-finished callback reads
     * it again through get().
     */
    private WeakReference<Activity> mActivity;
    private boolean isFinish;
    private boolean isPause;
    private SplashAdListener mSplashAdListener;
    private String mOurBlockId = "";

    @SuppressLint("SetJavaScriptEnabled")
    public void showSplash(Activity runtimeActivity, ViewGroup adContainer, final NativeAdBean nativeAdBean, String sourceUrl, final String time, final String score, final String action, SplashAdListener splashAdListener) {
        // This id tags the present, failure, click and close callbacks sent from this view.
        mOurBlockId = nativeAdBean.ourBlockId;
        this.mSplashAdListener = splashAdListener;
        mActivity = new WeakReference<>(runtimeActivity);
        mWebView = new WebView(mActivity.get());
        mWebView.requestFocus();
        // 启用JavaScript，禁止缩放
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        // 单列布局
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放至屏幕大小
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // 支持viewport
        mWebView.getSettings().setUseWideViewPort(true);
        // 关闭滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setBackgroundColor(Color.WHITE);
        // Must run after the WebView exists, because it registers on mWebView, and before loadUrl,
        // so the bridge is there when the page's scripts run.
        addJavaScript();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebView methods such as loadUrl must be called on the UI thread, so the data
                // push is posted to the activity's UI thread.
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The six ad strings come from the bean. Score, time and action come
                            // from the caller as ready-made strings.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("imageUrl", nativeAdBean.imageUrl);
                            jsonObject.put("iconUrl", nativeAdBean.iconUrl);
                            jsonObject.put("title", nativeAdBean.title);
                            jsonObject.put("desc", nativeAdBean.desc);
                            jsonObject.put("score", score);
                            jsonObject.put("time", time);
                            jsonObject.put("platform", nativeAdBean.platformName);
                            jsonObject.put("action", action);
                            LogUtil.i(TAG, "jsonObject: " + jsonObject.toString());
                            // The JSONObject text becomes a JavaScript object literal, giving a
                            // call like javascript:setData({"title":...}). The page must define a
                            // global setData function.
                            mWebView.loadUrl("javascript:setData(" + jsonObject + ")");
                            if (mSplashAdListener != null) {
                                // Presence is reported once the setData call has been issued, not
                                // after the page confirms it drew the data.
                                mSplashAdListener.onAdsPresent(mOurBlockId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        // 加载html
        List<File> list = FileUtil.listFilesInDir(new File(sourceUrl), true);
        // A null or empty listing fails with "html is empty", and the WebView is never attached to
        // the container.
        if (list == null || list.size() < 1) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "html is empty");
            }
            return;
        }
        File indexFile = null;
        // The first file in the list named exactly index.html is used. The comparison is
        // case-sensitive.
        for (int i = 0; i < list.size(); i++) {
            if ("index.html".equals(list.get(i).getName())) {
                indexFile = list.get(i);
                break;
            }
        }
        if (indexFile != null) {
            // Loaded by absolute path, so relative resources in the page resolve against the same
            // directory.
            mWebView.loadUrl("file://" + indexFile.getPath());
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "no index.html");
            }
            return;
        }
        // Reached only when index.html was found. On either failure path the WebView stays
        // detached from the container.
        adContainer.addView(mWebView, layoutParams);
    }


    @SuppressLint("AddJavascriptInterface")
    private void addJavaScript() {
        // Methods called from page JavaScript run on a WebView background thread, not the UI
        // thread, so these listener calls do too.
        Object javaScript = new JavaScript(new NativeJavaScriptInterface() {
            @Override
            public void onClose() {
                LogUtil.d(TAG, "onClose");
                if (mSplashAdListener != null) {
                    // A close from the page is always reported as COMPLETED.
                    mSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onClick() {
                LogUtil.d(TAG, "onClick");
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onSkip(long time) {
                LogUtil.d(TAG, "onSkip:" + time);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(time);
                }
            }
        });
        // The page reaches the bridge as window.ValretixVideoNativeObject, and its script must use
        // exactly this name.
        mWebView.addJavascriptInterface(javaScript, "ValretixVideoNativeObject");
    }

    public void onPause() {
        isPause = true;
    }

    public void onResume() {
        if (isFinish) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
            }
        }
    }

    public void onDestory() {
        if (mWebView != null) {
            // Removed from its parent first so the container does not keep holding a destroyed
            // view.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    public class JavaScript {

        private NativeJavaScriptInterface mNativeJavaScriptInterface;

        public JavaScript(NativeJavaScriptInterface nativeJavaScriptInterface) {
            mNativeJavaScriptInterface = nativeJavaScriptInterface;
        }

        @JavascriptInterface
        public void onClose() {
            if (mNativeJavaScriptInterface != null) {
                mNativeJavaScriptInterface.onClose();
            }
        }

        @JavascriptInterface
        public void onClick() {
            if (mNativeJavaScriptInterface != null) {
                mNativeJavaScriptInterface.onClick();
            }
        }

        @JavascriptInterface
        public void onSkip(long time) {
            if (mNativeJavaScriptInterface != null) {
                mNativeJavaScriptInterface.onSkip(time);
            }
        }

    }

}
