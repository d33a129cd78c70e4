/*
 * A full-screen activity that shows the ad as a local HTML page in a WebView. onCreate registers
 * itself with VideoNativeManager and reads the NativeCustomBean the manager stored in showAd, so
 * it must be started through showAd. initView builds a black container holding a
 * JavaScript-enabled WebView. loadData then registers the bridge, finds index.html under the
 * template directory and loads it. When the page finishes loading, the ad fields go to the page's
 * setData function and start is reported. The page closes or clicks through the bridge object, and
 * every event passes through VideoListener to the manager and on to the platform's listener.
 */
package com.valretix.platform.videonative;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.inteface.NativeJavaScriptInterface;
import com.valretix.listener.VideoEventListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNativeActivity extends Activity {

    private static final String TAG = "ValretixAds_VideoNativeActivity";

    private WebView mWebView;
    private NativeAdBean mNativeAdBean;
    private VideoEventListener mVideoEventListener;

    /**
     * Copied from the NativeCustomBean in onCreate. mHtmlPath is the template directory; the other
     * strings go to the page unchanged.
     */
    private String mHtmlPath = "";
    private String mOurBlockId = "";
    private String mTime = "";
    private String mScore = "";
    private String mAction = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so the platform's click handler can fetch this activity from the
        // manager.
        VideoNativeManager.getInstance().setActivity(this);

        mVideoEventListener = new VideoListener();

        // This is whatever showAd stored last; starting the activity any other way leaves it null,
        // and the next line would throw.
        NativeCustomBean nativeCustomBean = VideoNativeManager.getInstance().getNativeCustomBean();
        mNativeAdBean = nativeCustomBean.nativeAdBean;
        mOurBlockId = nativeCustomBean.ourBlockId;
        mHtmlPath = nativeCustomBean.html;
        mTime = nativeCustomBean.time;
        mScore = nativeCustomBean.score;
        mAction = nativeCustomBean.action;

        // Window features must be requested before content is added, so this precedes initView's
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored while the ad is shown
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The views are built with the application context; the container takes the
        // android.R.id.content id and a black background.
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setFocusable(true);
        frameLayout.requestFocus(View.FOCUS_DOWN);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setId(android.R.id.content);

        mWebView = new WebView(getApplicationContext());
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        // Zoom is off, and the wide viewport with overview mode fits the page to the screen width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.addView(mWebView, rlParams);

        setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs after setContentView, so the WebView is attached before the page loads.
        loadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadData() {
        // The bridge is added before any loadUrl so that scripts on the first page already see
        // ValretixVideoNativeObject.
        addJavaScript();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d(TAG, "Thread: " + Thread.currentThread().getName());
                LogUtil.d(TAG, "Thread: " + mNativeAdBean.imageUrl);
                LogUtil.d(TAG, "Thread: " + mNativeAdBean.iconUrl);
                LogUtil.d(TAG, "Thread: " + mNativeAdBean.title);
                LogUtil.d(TAG, "Thread: " + mNativeAdBean.desc);

                // Hand the ad data to the page's setData function
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("imageUrl", mNativeAdBean.imageUrl);
                    jsonObject.put("iconUrl", mNativeAdBean.iconUrl);
                    jsonObject.put("title", mNativeAdBean.title);
                    jsonObject.put("desc", mNativeAdBean.desc);
                    jsonObject.put("score", mScore);
                    jsonObject.put("time", mTime);
                    jsonObject.put("platform", mNativeAdBean.platformName);
                    jsonObject.put("action", mAction);
                    LogUtil.i(TAG, "[" + Thread.currentThread().getName() + "]" + "jsonObject: " + jsonObject.toString());
                    // JSONObject.toString yields an object literal, so the call becomes
                    // setData({"imageUrl":...,"score":"...",...}); start is reported only if the
                    // object was built without a JSONException.
                    mWebView.loadUrl("javascript:setData(" + jsonObject + ")");
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoStarted(mOurBlockId, mNativeAdBean.platformName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String msg, JsResult result) {
                LogUtil.d(TAG, "onJsAlert ===> msg:" + msg + ", result:" + result.toString());
                return super.onJsAlert(view, url, msg, result);
            }
        });

        File file = null;
        // Lists the template directory recursively; a null or empty result reports play failure
        // with the block id and finishes without loading anything.
        List<File> files = FileUtil.listFilesInDir(new File(mHtmlPath), true);
        if (files == null || files.size() < 1) {
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
            finish();
            return;
        }

        // Look for the template's index.html
        for (int i = 0; i < files.size(); i++) {
            if ("index.html".equals(files.get(i).getName())) {
                file = files.get(i);
                break;
            }
        }


        if (file != null) {
            mWebView.loadUrl("file://" + file.getPath());
        } else {
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
            finish();
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJavaScript() {
        // onClose reports a complete finish before finishing, onSkip does nothing, and onClick
        // forwards the click; the bridge does not expose onSkip to the page.
        JavaScript javaScript = new JavaScript(new NativeJavaScriptInterface() {
            @Override
            public void onClose() {
                LogUtil.d(TAG, "onClose");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mOurBlockId, true);
                }
                finish();
            }

            @Override
            public void onSkip(long skipTime) {

            }

            @Override
            public void onClick() {
                LogUtil.d(TAG, "onClick");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(mOurBlockId);
                }
            }
        });
        mWebView.addJavascriptInterface(javaScript, "ValretixVideoNativeObject");
    }

    /**
     * Passes each argument straight to the manager in order; the activity passes the block id
     * first. onVideoReady and onVideoFailed do nothing.
     */
    public class VideoListener implements VideoEventListener {

        @Override
        public void onVideoReady(String platformId) {

        }

        @Override
        public void onVideoStarted(String platformId, String ourBlockId) {
            VideoNativeManager.getInstance().onVideoStarted(platformId, ourBlockId);
        }

        @Override
        public void onVideoFinished(String platformId, boolean isComplete) {
            VideoNativeManager.getInstance().onVideoFinished(platformId, isComplete);
        }

        @Override
        public void onVideoClick(String platformId) {
            VideoNativeManager.getInstance().onVideoClick(platformId);
        }

        @Override
        public void onPlayFailed(String errPlayer) {
            VideoNativeManager.getInstance().onPlayFailed(errPlayer);
        }

        @Override
        public void onVideoFailed(String platformId, ValretixAdsError valretixAdsError, String ourBlockId) {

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
    }

}
