/*
 * Shows a native interstitial ad as a full-screen, transparent activity whose centered WebView
 * renders a local HTML template. onCreate reads the ad data that InterstitialNativeManager stored
 * in showAd. It then sizes the WebView and a close button from the screen dimensions, registers a
 * JavaScript bridge and loads index.html from the ad's HTML directory. When the page finishes
 * loading, the ad fields are passed to the page's setData function, the views become visible and a
 * show event is reported. Close, click, show and failure events travel through
 * InterstitialListener to the manager, and finish destroys the WebView.
 */
package com.valretix.platform.interstitialnative;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.inteface.NativeJavaScriptInterface;
import com.valretix.listener.InterstitialAdEventListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialNativeActivity extends Activity {

    private WebView mWebView;
    private ImageView close;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private NativeAdBean mNativeAdBean;
    private String mHtmlPath = "";
    private String mOurBlockId = "";
    private String mTime = "";
    private String mScore = "";
    private String mAction = "";
    /**
     * Set on the first onPageFinished so the data injection and the show event happen once per
     * activity, even if the WebView reports further page loads.
     */
    private boolean isExposed = false;

    /**
     * Screen size in pixels, read once in initWindowManager; initView has to run after it because
     * every view size derives from these.
     */
    private int height;
    private int width;
    private WindowManager mWindowManager;

    private static final String TAG = "ValretixAds_InterstitialNativeActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with the manager through a weak reference, so the manager can
        // reach the showing activity without keeping it alive.
        InterstitialNativeManager.getInstance().setActivity(this);

        mInterstitialAdEventListener = new InterstitialListener();

        // The bean is the one stored by the most recent showAd call, so that call has to precede
        // the launch of this activity.
        NativeCustomBean nativeCustomBean = InterstitialNativeManager.getInstance().getNativeCustomBean();

        mNativeAdBean = nativeCustomBean.nativeAdBean;
        mOurBlockId = nativeCustomBean.ourBlockId;
        mHtmlPath = nativeCustomBean.html;
        mTime = nativeCustomBean.time;
        mScore = nativeCustomBean.score;
        mAction = nativeCustomBean.action;

        // requestWindowFeature only takes effect before content is set; setContentView runs at the
        // end of initView, after this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A fully transparent window background leaves the host screen visible around the centered
        // ad.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        initWindowManager();
        initView();
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
    }

    @SuppressLint({"ResourceType", "SetJavaScriptEnabled"})
    private void initView() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setFocusable(true);
        relativeLayout.requestFocus(View.FOCUS_DOWN);
        relativeLayout.setBackgroundColor(0x00000000);
        relativeLayout.setId(android.R.id.content);
        ViewGroup.LayoutParams relaLayoutParams = new ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Taps on the area around the ad go to mFinishClickListener, which closes the activity
        // only while the WebView is still hidden.
        relativeLayout.setOnClickListener(mFinishClickListener);

        mWebView = new WebView(this);
        // Kept hidden until onPageFinished has injected the ad data, so the empty template is
        // never shown.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.clearCache(true);
        //清除网页访问留下的缓存
        mWebView.clearHistory();
        //清除当前webview访问的历史记录

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        float density;

        // Portrait sizes everything from the screen height, landscape from the width. Example,
        // portrait with height 1280: the WebView is 640 wide (1280 × 0.5) and 913 tall (1280 ×
        // 0.7132813, truncated). Landscape with width 1280: 780 × 620.
        if (ContextUtil.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = (int) (height * 0.5f);
            layoutParams.height = (int) (height * 0.7132813f);
            // Despite its name, density holds a pixel length, used below as the base for the close
            // button's size and margin.
            density = height;
        } else {
            layoutParams.width = (int) (width * 0.609375f);
            layoutParams.height = (int) (width * 0.484375f);
            density = width;
        }

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // A fixed id lets the close button's BELOW, ALIGN_TOP and ALIGN_RIGHT rules refer to the
        // WebView.
        mWebView.setId(0x00000001);
        mWebView.setBackgroundColor(Color.WHITE);
        relativeLayout.addView(mWebView, layoutParams);

        close = new ImageView(this);
        close.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParamsClose = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Square close button; with a base of 1280 it is 50 px per side (1280 × 0.0390625).
        layoutParamsClose.width = layoutParamsClose.height = (int) (0.0390625f * density);
        // Portrait centers the button under the ad, 61 px below it for a base of 1280 (1280 ×
        // 0.04765625, truncated); landscape overlays it on the ad's top-right corner.
        if (ContextUtil.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            layoutParamsClose.addRule(RelativeLayout.BELOW, mWebView.getId());
            layoutParamsClose.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParamsClose.setMargins(0, (int) (density * 0.04765625f), 0, 0);
        } else {
            layoutParamsClose.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());
            layoutParamsClose.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
        }

        close.setBackgroundColor(0x00000000);
        close.setImageDrawable(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close.png"));
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        // Reports the close to the manager's listener first, then finish tears down the WebView.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClose");

                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClose(mOurBlockId);
                }
                finish();
            }
        });
        relativeLayout.addView(close, layoutParamsClose);

        // Loading starts here, before the layout becomes the content view; the page finishes
        // asynchronously, so onPageFinished arrives later.
        loadData();

        setContentView(relativeLayout, relaLayoutParams);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadData() {
        // The bridge is added before any loadUrl so it is already present when the page's script
        // first runs.
        addJavaScript();

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!isExposed) {
                    isExposed = true;
                    try {
                        // The object is concatenated into the URL below as a JavaScript object
                        // literal, e.g. javascript:setData({"title":"...","score":"..."}), so the
                        // template must define a global setData function.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("imageUrl", mNativeAdBean.imageUrl);
                        jsonObject.put("iconUrl", mNativeAdBean.iconUrl);
                        jsonObject.put("title", mNativeAdBean.title);
                        jsonObject.put("desc", mNativeAdBean.desc);
                        jsonObject.put("score", mScore);
                        jsonObject.put("time", mTime);
                        jsonObject.put("platform", mNativeAdBean.platformName);
                        jsonObject.put("action", mAction);

                        LogUtil.i(TAG, "[" + Thread.currentThread().getName() + "]:jsonObject: " + jsonObject.toString());

                        mWebView.loadUrl("javascript:setData(" + jsonObject + ")");

                        // Views become visible only once setData has been queued; from then on,
                        // background taps no longer close the activity.
                        mWebView.setVisibility(View.VISIBLE);
                        close.setVisibility(View.VISIBLE);

                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onAdShow(mOurBlockId, mNativeAdBean.platformName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A null or empty listing and a missing index.html each report INTERNAL_ERROR with their
        // own message and close the activity.
        List<File> list = FileUtil.listFilesInDir(new File(mHtmlPath), true);

        if (list == null || list.size() < 1) {
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "html is empty");
            }
            finish();
        } else {
            File indexFile = null;
            // The first file whose name is exactly index.html is used; the comparison is
            // case-sensitive.
            for (int i = 0; i < list.size(); i++) {
                if ("index.html".equals(list.get(i).getName())) {
                    indexFile = list.get(i);
                    break;
                }
            }

            if (indexFile != null) {
                // Loaded from local storage as a file URL; onPageFinished above then fills in the
                // ad data.
                mWebView.loadUrl("file://" + indexFile.getPath());
            } else {
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "no index.html");
                }
                finish();
            }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJavaScript() {
        // Adapts the page's calls to the ad listener; onSkip has an empty body.
        JavaScript js = new JavaScript(new NativeJavaScriptInterface() {
            @Override
            public void onClose() {
                LogUtil.d(TAG, "onClose");

                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClose(mOurBlockId);
                }
                // The page calls in on the JavaScript bridge thread; finish destroys the WebView,
                // which must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onClick() {
                // The click is reported without switching threads, so the listener receives it on
                // the bridge thread.
                LogUtil.d(TAG, "onClick");

                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClick(mOurBlockId);
                }
            }

            @Override
            public void onSkip(long adid) {
            }
        });
        // The page reaches these methods as ValretixVideoNativeObject.onClose() and
        // ValretixVideoNativeObject.onClick().
        mWebView.addJavascriptInterface(js, "ValretixVideoNativeObject");
    }

    /**
     * Finishes only while the WebView exists and is still invisible, that is before the ad has
     * been shown or after showing failed; once the ad is visible, outside taps are ignored.
     */
    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mWebView != null && mWebView.getVisibility() == View.INVISIBLE) {
                finish();
            }
        }
    };

    public class JavaScript {

        private NativeJavaScriptInterface mNativeJavaScriptInterface;

        public JavaScript(NativeJavaScriptInterface nativeJavaScriptInterface) {
            this.mNativeJavaScriptInterface = nativeJavaScriptInterface;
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-downs are not passed to Activity, so back does not close the ad; it closes
        // through the close button, the page's onClose, or a background tap before the ad shows.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 内部插屏事件监听
     */
    class InterstitialListener implements InterstitialAdEventListener {
        /**
         * Each callback forwards to the manager singleton, which passes it on to the listener
         * given in showAd; onCacheReady has nothing to forward.
         */
        @Override
        public void onCacheReady(String blockId) {

        }

        @Override
        public void onAdClick(String blockId) {
            InterstitialNativeManager.getInstance().onAdClick(blockId);
        }

        @Override
        public void onAdShow(String blockId, String platformName) {
            InterstitialNativeManager.getInstance().onAdShow(blockId, platformName);
        }

        @Override
        public void onAdFailed(String blockId, ValretixAdsError error, String msg) {
            InterstitialNativeManager.getInstance().onAdFailed(blockId, error, msg);
        }

        @Override
        public void onAdClose(String blockId) {
            InterstitialNativeManager.getInstance().onAdClose(blockId);
        }
    }
}
