/*
 * An Android banner view that fetches bid-based ads on a shared background scheduler, lays out the
 * returned ad inside itself and reports impressions, clicks and MRAID actions. The constructor
 * calls requestAd, which schedules an AdLoadRunnable; that task checks window visibility, network
 * and screen lock, rebuilds bidRequest and schedules a FetchAdRunnable with the query string. The
 * base class then hands the result to handleAdMessage, which on success runs AdRenderer.render;
 * render calls buildAdView to build the layout for ad type 0, 1, 2 or 4 and then schedules the
 * next refresh. The requesting flag is the shared guard: it is set when a load is scheduled and
 * cleared on fill, on failure or when the window is hidden.
 */
package com.jalnotra.adbid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.anim.Rotate3dAnimation;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.util.AdNetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Extends the base ad view, handles touches on its own child views, and receives MRAID
 * native-feature and state callbacks from the MraidView it creates for HTML ads.
 */
public class AdViewBIDView extends KyAdBaseView implements OnTouchListener, MraidNativeFeatureListener, MraidStateListener {
    public static final int BANNER_AUTO_FILL = 0;
    public static final int BANNER_480X75 = 2;
    public static final int BANNER_728X90 = 3;
    public static final int BANNER_SMART = 5;
    /**
     * Static, so every instance shares it; render overwrites it with the banner height minus one
     * before starting the title slide, and TextAnimationListener reads it for each later slide.
     */
    private static int slideOffset = 30;
    private String slotId;
    private String iconPath = null;
    private String rightMarkPath;
    private String leftMarkPath;
    /**
     * A value of -1 means no automatic refresh; the constructor starts with -1, and setReFreshTime
     * clamps any other value.
     */
    private int refreshTime = 30;
    /**
     * Its parity picks the flip direction in handleAdMessage; it is incremented on every delivered
     * ad while openAnim is on, including the first pass that only computes the rotation centre.
     */
    private int count = 1;
    /**
     * Default 998; buildBidRequest maps 997, 998 and 996 to request ad types 0, 1 and 2, and
     * leaves the request type unset for any other value.
     */
    private int adType = 998;
    private boolean showCloseBtn = true;
    private boolean openAnim = false;
    private AdRequest bidRequest = null;
    /**
     * AdLoadRunnable drops a pending load and clears requesting while this is false.
     */
    private boolean windowVisible = false;
    /**
     * Stays true until requestAd is called with a non-zero delay; onWindowVisibilityChanged
     * re-requests only after that.
     */
    private boolean firstRequest = true;
    /**
     * Set when a load is scheduled and cleared by render, by any failure path and by a load
     * skipped because the window is hidden; requestAd schedules nothing while it is set.
     */
    private boolean requesting = false;
    private boolean stopped = false;
    /**
     * Cleared by render for each new ad and set only when reportImpression returns true, so a
     * failed report can be retried on the next visibility change.
     */
    private boolean impressionReported = false;
    /**
     * Only this view is ever added to the list, so it records whether this view has already
     * reached the fetch stage; the screen-lock branch uses that to back off.
     */
    private ArrayList<KyAdBaseView> pendingAds = null;
    /**
     * The field starts false, the instance initializer below sets it true, and each public
     * constructor then overwrites it; when it is true, render leaves impression reporting to
     * onVisibilityChanged.
     */
    boolean inlineMode = false;


    /**
     * Uses ad type 998; inLine is stored after the private constructor has already scheduled the
     * first load, which works because the flag is read only when an ad is rendered.
     */
    public AdViewBIDView(Context context, String adKey, int adSize, boolean inLine) {
        this(context, adKey, 998, adSize, -1);
        this.inlineMode = inLine;
    }

    /**
     * Sets inlineMode false, so render reports the display as soon as the ad is laid out.
     */
    public AdViewBIDView(Context context, String adKey, int adType, int adSize) {
        this(context, adKey, adType, adSize, -1);
        this.inlineMode = false;
    }

    /**
     * calcAdSize runs before height is read for the layout params below. A refresh time of -1
     * disables automatic reloads until setReFreshTime is called, and requestAd(0) schedules the
     * first load at once while leaving firstRequest true.
     */
    private AdViewBIDView(Context context, String adKey, int adType, int adSize, int width) {
        super(context);
        this.stopped = false;
        this.adSize = adSize;
        calcAdSize();
        this.refreshTime = -1;
        this.adType = adType;
        this.stopped = false;
        slotId = adKey;
        windowVisible = true;
        firstRequest = true;
        if (pendingAds == null)
            pendingAds = new ArrayList<KyAdBaseView>();
        requestAd(0);
        // A full-width placeholder of the ad height reserves space; render's removeAllViews
        // discards it when the first ad arrives.
        RelativeLayout nl = new RelativeLayout(this.getContext());
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addView(nl, l);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        invalidate();
    }

    {
        // Runs after the field initializers and before either public constructor body, so the true
        // value lasts only until that body assigns inlineMode.
        inlineMode = true;
    }

    /**
     * Builds a combined slide and fade that share one duration and start delay; the set does not
     * share an interpolator. It returns null only if building throws. For example, offset 3000 and
     * duration 300 keep the text still for 3 s, then move and fade it over 300 ms.
     */
    private static AnimationSet createAnimationSet(int startX, int endX, int startY, int endY, float startAlpha, float endAlpha, int duration, int offset) {
        AnimationSet animationSet = null;
        TranslateAnimation translateAnimation = null;
        AlphaAnimation alphaAnimation = null;
        try {
            animationSet = new AnimationSet(false);
            alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
            translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
            alphaAnimation.setStartOffset(offset);
            alphaAnimation.setDuration(duration);
            translateAnimation.setDuration(duration);
            translateAnimation.setStartOffset(offset);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            return animationSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animationSet;
    }

    // builds the query string of the bid request
    private String getBidParams(AdRequest request) {
        // Reads the request getters in a fixed order; AdLoadRunnable removes all spaces from the
        // result before passing it to the fetch task.
        return "" + request.getOperatorCode() + "" + request.getDeviceModel() + "" + request.getBattery() + "" + request.getSdkVersion() + ""
                + request.getRetryCount() + "" + request.getPreload() + "" + request.getTestMode() + "" + request.getOsVersion() + ""
                + request.getAdCount() + "" + request.getAdPosition() + "" + request.getOperatorName() + "" + request.getDeviceBrand() + ""
                + request.getMac() + "" + request.getChannel() + "" + request.getImsi() + "" + request.getAdType() + ""
                + request.getPackageName() + "" + request.getAppVersion() + "&lat=" + request.getLatitude() + "&lon="
                + request.getLongitude() + "" + request.getTime() + "&src=" + request.getSource() + "" + request.getNetworkType() + ""
                + request.getDeviceId() + "" + request.getAppName() + "&andid=" + request.getAndroidId() + "&html5=" + request.getHtml5()
                + "&deny=" + request.getDeny() + "&blac=" + request.getBlacklist() + "" + request.getLanguage() + ""
                + request.getUserAgent() + "" + request.getToken() + "" + request.getAdSize() + "" + request.getScreenSize();
    }

    /**
     * Replaces bidRequest with a new object on each call, so later impression, click and URL
     * handling always use the most recent request; the time field is Unix time in seconds.
     */
    private void buildBidRequest(int type, int option, int flag) {
        long time = System.currentTimeMillis() / 1000L;
        String[] operatorInfo = AdNetworkUtil.getOperatorInfo(getContext());
        bidRequest = new AdRequest();
        bidRequest.setAppId(slotId);
        bidRequest.setAdCount(1);
        bidRequest.setTestMode(0);
        bidRequest.setPreload(0);
        bidRequest.setRetryCount(0);
        bidRequest.setSdkVersion(AdNetworkUtil.SDK_VERSION);
        bidRequest.setDeviceId(AdNetworkUtil.getDeviceId(getContext()));
        bidRequest.setPackageName(getContext().getPackageName());
        bidRequest.setAppName(AdNetworkUtil.getAppName(getContext()));
        bidRequest.setAppVersion(AdNetworkUtil.getAppVersion(getContext()));
        bidRequest.setTime(String.valueOf(time));
        // Maps the view's ad type to the request ad type: 997 to 0, 998 to 1, 996 to 2.
        if (type == 997) {
            bidRequest.setAdType(0);
        } else if (type == 998) {
            bidRequest.setAdType(1);
        } else if (type == 996) {
            bidRequest.setAdType(2);
        }
        bidRequest.setOsVersion(AdNetworkUtil.getOsVersion());
        bidRequest.setDeviceModel(AdNetworkUtil.getDeviceModel());
        bidRequest.setSource(27);
        bidRequest.setMac(AdNetworkUtil.getMacAddress(getContext()));
        bidRequest.setNetworkType(AdNetworkUtil.getNetworkType(getContext()));
        // Index 0 holds the operator name and index 1 the code; both are URL-encoded with the
        // single-argument URLEncoder.encode, which uses the platform default charset, and both
        // fall back to empty strings when no operator info is returned.
        if (operatorInfo != null) {
            bidRequest.setOperatorName(URLEncoder.encode(operatorInfo[0]));
            bidRequest.setOperatorCode(URLEncoder.encode(operatorInfo[1]));
        } else {
            bidRequest.setOperatorName("");
            bidRequest.setOperatorCode("");
        }
        bidRequest.setAdPosition(0);
        bidRequest.setAdSize(width + "" + height);
        bidRequest.setWidth(width);
        bidRequest.setHeight(height);
        // Display size is set only when available, whereas the screen size below is indexed
        // without a null check.
        int[] displaySize = AdNetworkUtil.getDisplaySize(getContext());
        if (displaySize != null) {
            bidRequest.setDisplayWidth("" + displaySize[0]);
            bidRequest.setDisplayHeight("" + displaySize[1]);
        }
        int[] screenSize = AdNetworkUtil.getScreenSize(getContext(), true);
        bidRequest.setScreenSize(screenSize[0] + "" + screenSize[1]);
        bidRequest.setImsi(AdNetworkUtil.getImsi(getContext()));
        bidRequest.setChannel(AdNetworkUtil.CHANNEL);
        bidRequest.setDeviceBrand(AdNetworkUtil.getDeviceBrand());
        bidRequest.setDensity(AdNetworkUtil.getDensity(getContext()));
        bidRequest.setHtml5(Integer.valueOf(isSupportHtml));
        bidRequest.setUserAgent(AdNetworkUtil.getUserAgent());
        bidRequest.setIp(AdNetworkUtil.getIpAddress(getContext()));
        bidRequest.setLanguage(AdNetworkUtil.getLanguage(getContext()));
        bidRequest.setBattery(KyAdBaseView.batteryLevel);
        // The token is computed last, so makeBIDMd5Token sees every field set above.
        bidRequest.setToken(KyAdBaseView.makeBIDMd5Token(bidRequest));
    }

    /**
     * The listener's onAdDisplayed fires on each call that passes the check, even when
     * reportImpression returns false; in that case both are attempted again on the next visibility
     * change.
     */
    final void reportDisplayed() {
        if (isShown() && !impressionReported) {
            if (onAdViewListener != null)
                onAdViewListener.onAdDisplayed(this);
            if (reportImpression(adsBean, adConfig, bidRequest, true)) {
                impressionReported = true;
            }

        }
    }

    /**
     * Schedules an AdLoadRunnable after time seconds on the shared scheduler. The checks run in
     * order: stopped blocks everything, a non-zero delay clears firstRequest even when a load is
     * already pending, then requesting blocks a second load. With refreshTime -1 the task runs at
     * once and returns early on its -1 check.
     */
    private void requestAd(int time) {
        if (stopped)
            return;
        if (0 != time)
            firstRequest = false;
        if (requesting)
            return;
        reqScheduler.schedule(new AdLoadRunnable(time), time, TimeUnit.SECONDS);
        requesting = true;
    }

    /**
     * Base hook called with the fetch result: a null adsBean is reported as NO_FILL, what 0
     * renders the ad, and what 1 reports the error carried in msg.obj. Every failure path clears
     * requesting and reschedules only when a refresh time is set.
     */
    @Override
    protected final void handleAdMessage(Message msg) {
        String errorMsg = null;
        try {
            if (adsBean == null) {
                // no ad filled
                if (onAdViewListener != null)
                    onAdViewListener.onAdRecieveFailed(this, "NO_FILL");
                requesting = false;
                if (refreshTime != -1)
                    requestAd(refreshTime);
                return;
            }
            // Flip transition: when both centre values are still zero, the first pass only
            // computes the centre as half the width and height. Later passes rotate the first
            // half; for count 1, mod 1 gives 0 to -90 degrees with direction 1, and for count 2, 0
            // to 90 with direction -1. FlipListener then posts the second half.
            if (openAnim) {
                int mod = this.count % 2;
                if (centerX == 0 && centerY == 0) {
                    centerX = (this.width) / 2;
                    centerY = (this.height) / 2;
                } else {
                    float end;
                    int remaining;
                    if (mod == 1) {
                        remaining = 1;
                        end = -90.0F;
                    } else {
                        remaining = -1;
                        end = 90.0F;
                    }
                    Rotate3dAnimation anim = new Rotate3dAnimation(0.0F, end, centerX, centerY);
                    anim.setDuration(400L);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new FlipListener(this, remaining));
                    startAnimation(anim);
                }
                this.count++;
            }
            switch (msg.what) {
                case 0:
                    if (this.onAdViewListener != null)
                        this.onAdViewListener.onAdRecieved(this);
                    // Render runs inside this try, so any exception while laying out the ad, such
                    // as a malformed colour string, is reported through the outer catch as a
                    // receive failure.
                    new AdRenderer(adsBean).render();
                    return;

                case 1:
                    errorMsg = "";
                    try {
                        requesting = false;
                        if (refreshTime != -1)
                            requestAd(refreshTime);
                        // A null msg.obj becomes the string "null" here; only an empty string is
                        // replaced with the generic code.
                        errorMsg = String.valueOf(msg.obj);
                        if (errorMsg.equals(""))
                            errorMsg = "UNKNOW_ERROR";
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMsg = e.toString();
                    } finally {
                        if (onAdViewListener != null)
                            onAdViewListener.onAdRecieveFailed(this, errorMsg);
                    }
                    return;

                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception is handled like a failed load: requesting is cleared, a refresh is
            // scheduled if enabled, and the listener gets the exception text.
            e.printStackTrace();
            requesting = false;
            if (refreshTime != -1)
                requestAd(refreshTime);
            if (onAdViewListener != null)
                onAdViewListener.onAdRecieveFailed(this, e.toString());
        }
    }

    @Override
    protected final void handleClick(MotionEvent event, int x, int y, String deeplink) {
        long curtime = System.currentTimeMillis();
        // Age is measured in milliseconds from the ad's creation time; the limit 20 * 60 * 1000 is
        // 1,200,000 ms.
        long time = curtime - adsBean.getCreateTime();
        // an ad expires after 20 minutes
        if (time > 20 * 60 * 1000) {
            AdNetworkUtil.log("ad has expired");
            return;
        }
        // Tracking is recorded before the ad target is opened, and the listener is told last.
        trackClick(event, x, y, bidRequest, adsBean, adConfig);
        clickEvent(this.getContext(), adsBean, deeplink);
        if (onAdViewListener != null)
            onAdViewListener.onAdClicked(this);
    }

    /**
     * Caches the right and left corner mark images and stores their local paths for buildAdView.
     * It returns false only for a null bean, and onTouch uses the result to decide whether a tap
     * becomes a click.
     */
    @Override
    protected final boolean prepareAssets(Object msg) {
        AdBean bean = (AdBean) msg;
        if (bean == null)
            return false;
        if (!TextUtils.isEmpty(bean.getRightMarkUrl()))
            rightMarkPath = (String) AdNetworkUtil.cacheResource(getContext(), bean.getRightMarkUrl(), 1);
        if (!TextUtils.isEmpty(bean.getLeftMarkUrl()))
            leftMarkPath = (String) AdNetworkUtil.cacheResource(getContext(), bean.getLeftMarkUrl(), 1);
        return true;
    }

    @Override
    protected final boolean loadTextContent(Object adObject) {
        AdBean data = (AdBean) adObject;
        try {
            String iconUrl = null;
            switch (data.getAdType().intValue()) {
                case 1:
                case 2:
                    // icon
                    if (data.getIconUrl() != null && !data.getIconUrl().trim().equals(""))
                        iconUrl = data.getUrlPrefix() + data.getIconUrl();
                    iconPath = (String) AdNetworkUtil.cacheResource(getContext(), iconUrl, 1);
                    break;
                case 0:
                    String[] imgsUrls = null;
                    if (data != null && data.getImageList() != null) {
                        iconUrl = data.getImageList();
                        imgsUrls = iconUrl.split(",");
                    }
                    for (int i = 0; i < imgsUrls.length; i++) {
                        imgsUrls[i] = data.getUrlPrefix() + imgsUrls[i];
                    }
                    iconPath = (String) AdNetworkUtil.cacheResource(getContext(), imgsUrls[0], 1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text types (1 and 2) are ready even without an icon; any other type is ready only if
        // iconPath is set. For example, a type 0 ad whose first image failed to cache returns
        // false.
        return ((data.getAdType().intValue() == 1) || (data.getAdType().intValue() == 2) ? true : (iconPath != null));
    }

    /**
     * Builds the ad's views directly into this view and returns this, or null for a null bean or
     * an unknown ad type. The colors map supplies fallback colours under the keys title, subtitle,
     * icon, parent and behave when the ad gives none.
     */
    private View buildAdView(Object msg, HashMap colors) {
        AdBean data = (AdBean) msg;
        if (data == null) {
            return null;
        }
        double density = AdNetworkUtil.getDensity(this.getContext());
        MraidView view = new MraidView(this.getContext(), this, this, false);
        WebView bannerWebView = view.getWebView();
        RelativeLayout cusBanner = new RelativeLayout(this.getContext());
        int width = this.width;
        BitmapDrawable rightMark = null;
        BitmapDrawable leftMark = null;
        try {
            // A path starting with /assets is read as a classpath resource, and any other path as
            // a file; any failure is swallowed and leaves that mark null, so it is not shown.
            if (!TextUtils.isEmpty(rightMarkPath)) {
                if (rightMarkPath.startsWith("/assets")) {
                    rightMark = new BitmapDrawable(
                            getClass().getResourceAsStream(rightMarkPath));
                } else {
                    rightMark = new BitmapDrawable(rightMarkPath);
                }
            }
            if (!TextUtils.isEmpty(leftMarkPath)) {
                if (leftMarkPath.startsWith("/assets")) {
                    leftMark = new BitmapDrawable(
                            getClass().getResourceAsStream(leftMarkPath));
                } else {
                    leftMark = new BitmapDrawable(leftMarkPath);
                }
            }
        } catch (Exception e) {
        }
        // A non-positive width becomes WRAP_CONTENT for the two layout params built from the local
        // width; the others still use this.width.
        if (0 >= width) {
            width = LayoutParams.WRAP_CONTENT;
        }
        RelativeLayout.LayoutParams layMatchWW = new RelativeLayout.LayoutParams(
                width, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layWrapWW = new RelativeLayout.LayoutParams(
                width, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layWrapContentWWIcon = new RelativeLayout.LayoutParams(
                height / 10 * 6, height / 10 * 6);
        RelativeLayout.LayoutParams layMatchWW2 = new RelativeLayout.LayoutParams(
                this.width, height);
        RelativeLayout.LayoutParams layMatchWW3 = new RelativeLayout.LayoutParams(
                this.width, height);
        RelativeLayout.LayoutParams layMatchWW4 = new RelativeLayout.LayoutParams(
                this.width, height);
        RelativeLayout.LayoutParams layIconWW = new RelativeLayout.LayoutParams(
                height, height);
        RelativeLayout.LayoutParams layIconactWW = new RelativeLayout.LayoutParams(
                height, height);
        RelativeLayout.LayoutParams layTestWW = new RelativeLayout.LayoutParams(
                this.width, height);
        RelativeLayout.LayoutParams rightMarkParams = null;
        RelativeLayout.LayoutParams leftMarkParams = null;

        // Scales corner marks by screen density: exactly 2 keeps the bitmap size, exactly 3
        // multiplies by 1.5, above 3 by 3, and anything else by three quarters, dividing first.
        // For example, a 40 px bitmap at density 1.5 becomes 40 / 4 * 3 = 30 px.
        if (density == 2) {
            if (rightMark != null)
                rightMarkParams = new LayoutParams(rightMark.getBitmap().getWidth(), rightMark.getBitmap().getHeight());
            if (leftMark != null)
                leftMarkParams = new LayoutParams(leftMark.getBitmap().getWidth(), leftMark.getBitmap().getHeight());
        } else if (density == 3) {
            if (rightMark != null)
                rightMarkParams = new LayoutParams((int) (rightMark.getBitmap().getWidth() * 1.5), (int) (rightMark.getBitmap().getHeight() * 1.5));
            if (leftMark != null)
                leftMarkParams = new LayoutParams((int) (leftMark.getBitmap().getWidth() * 1.5), (int) (leftMark.getBitmap().getHeight() * 1.5));
        } else if (density > 3) {
            if (rightMark != null)
                rightMarkParams = new LayoutParams((int) (rightMark.getBitmap().getWidth() * 3.0), (int) (rightMark.getBitmap().getHeight() * 3.0));
            if (leftMark != null)
                leftMarkParams = new LayoutParams((int) (leftMark.getBitmap().getWidth() * 3.0), (int) (leftMark.getBitmap().getHeight() * 3.0));
        } else {
            if (rightMark != null)
                rightMarkParams = new LayoutParams(rightMark.getBitmap().getWidth() / 4 * 3, rightMark.getBitmap().getHeight() / 4 * 3);
            if (leftMark != null)
                leftMarkParams = new LayoutParams(leftMark.getBitmap().getWidth() / 4 * 3, leftMark.getBitmap().getHeight() / 4 * 3);
        }

        WebView iconView = new WebView(this.getContext());
        TextView title = new TextView(this.getContext());
        TextView subTitle = new TextView(this.getContext());
        ImageView actionBt = new ImageView(this.getContext());
        RelativeLayout rl = new RelativeLayout(this.getContext());
        RelativeLayout rl_icon = new RelativeLayout(this.getContext());
        RelativeLayout rl_actionBt = new RelativeLayout(this.getContext());
        ImageView rightMarkView = new ImageView(this.getContext());
        ImageView leftMarkView = new ImageView(this.getContext());
        if (rightMark != null)
            rightMarkView.setBackgroundDrawable(rightMark);
        if (leftMark != null)
            leftMarkView.setBackgroundDrawable(leftMark);

        layMatchWW2.addRule(CENTER_IN_PARENT);
        layMatchWW3.addRule(CENTER_IN_PARENT);
        if (rightMark != null) {
            rightMarkParams.addRule(ALIGN_PARENT_BOTTOM);
            rightMarkParams.addRule(ALIGN_PARENT_RIGHT);
        }
        if (leftMark != null) {
            leftMarkParams.addRule(ALIGN_PARENT_BOTTOM);
            leftMarkParams.addRule(ALIGN_PARENT_LEFT);
        }
        // Fixed ids let render find the banner web view, icon web view and title with
        // findViewById, and let onTouch recognise the close button id 10006 that render assigns.
        bannerWebView.setId(20003);
        iconView.setId(10001);
        title.setId(10002);
        subTitle.setId(10003);
        actionBt.setId(10004);
        rl.setId(10005);
        rl_icon.setId(10008);
        rl_actionBt.setId(10009);
        this.setId(10007);
        subTitle.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // software rendering for the banner web view
            bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Colour 0 is fully transparent, so the ad background shows through both web views.
        bannerWebView.setBackgroundColor(0);
        iconView.setBackgroundColor(0);
        iconView.setVerticalScrollBarEnabled(false);
        iconView.setHorizontalScrollBarEnabled(false);
        title.setTextSize(14);
        subTitle.setTextSize(12);
        title.setMaxLines(2);
        subTitle.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        // An ad-supplied colour wins over the colour set; Color.parseColor throws on a malformed
        // string.
        if (data.getTitleColor() != null && !data.getTitleColor().equals("")) {
            title.setTextColor(Color.parseColor(data.getTitleColor()));
        } else {
            title.setTextColor(Color.parseColor((String) colors.get("title")));
        }
        if (data.getSubTitleColor() != null && !data.getSubTitleColor().equals("")) {
            subTitle.setTextColor(Color.parseColor(data.getSubTitleColor()));
        } else {
            subTitle.setTextColor(Color.parseColor((String) colors.get("subtitle")));
        }
        switch (data.getAdType().intValue()) {
            // Image ad: the web view fills the banner centre and receives the touches itself.
            case 0:
                this.addView(iconView, layMatchWW3);
                if (rightMark != null) {
                    this.addView(rightMarkView, rightMarkParams);
                }
                if (leftMark != null) {
                    this.addView(leftMarkView, leftMarkParams);
                }
                iconView.setOnTouchListener(this);
                break;
            case 2:
            case 1:
                // text ad
                if (iconPath != null)
                    if (data.getBgColor() != null && !data.getBgColor().equals("")) {
                        rl_icon.setBackgroundColor(Color.parseColor(data.getBgColor()));
                    } else {
                        rl_icon.setBackgroundColor(Color.parseColor((String) colors.get("icon")));
                    }
                if (data.getBgColor() != null && !data.getBgColor().equals("")) {
                    rl.setBackgroundColor(Color.parseColor(data.getBgColor()));
                } else {
                    rl.setBackgroundColor(Color.parseColor((String) colors.get("parent")));
                }

                if (data.getTitleColor() != null && !data.getTitleColor().equals("")) {
                    title.setTextColor(Color.parseColor(data.getTitleColor()));
                } else {
                    title.setTextColor(Color.parseColor((String) colors.get("title")));
                }
                if (data.getSubTitleColor() != null && !data.getSubTitleColor().equals("")) {
                    subTitle.setTextColor(Color.parseColor(data.getSubTitleColor()));
                } else {
                    subTitle.setTextColor(Color.parseColor((String) colors.get("subtitle")));
                }
                if (data.getBehaveBgColor() != null && !data.getBehaveBgColor().equals("")) {
                    rl_actionBt.setBackgroundColor(Color.parseColor(data.getBehaveBgColor()));
                } else {
                    rl_actionBt.setBackgroundColor(Color.parseColor((String) colors.get("behave")));
                }


                // The icon web view takes 80% of the banner height, centred inside its
                // height-square cell.
                RelativeLayout.LayoutParams layIconViewWW = new RelativeLayout.LayoutParams(height * 8 / 10, height * 8 / 10);
                rl_icon.setGravity(Gravity.CENTER);
                rl_icon.addView(iconView, layIconViewWW);

                // The action button image is a classpath resource chosen by getActIcon from the
                // ad's action type.
                actionBt.setBackgroundDrawable(new BitmapDrawable(getClass().getResourceAsStream(getActIcon(data.getActionType().intValue()))));

                layWrapContentWWIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_actionBt.addView(actionBt, layWrapContentWWIcon);

                layIconactWW.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.addView(rl_actionBt, layIconactWW);

                layMatchWW.width = width - height;
                layIconViewWW.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                if (iconPath != null)
                    layMatchWW.addRule(RelativeLayout.RIGHT_OF, rl_icon.getId());
                else
                    layMatchWW.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Title width leaves room for the square action cell, the icon cell if present and
                // a small gap. For example, width 720 and height 100 with an icon give 720 - 200 -
                // 22 = 498, and a left margin of 720 / 64 = 11.
                layMatchWW.setMargins(this.width / 64, 0, 0, 0);
                if (iconPath != null) {
                    layMatchWW.width = width - height * 2 - this.width / 32;
                    layWrapWW.width = width - height * 2 - this.width / 32;
                } else {
                    layMatchWW.width = width - height - this.width / 32;
                    layWrapWW.width = width - height - this.width / 32;
                }

                title.setGravity(Gravity.CENTER_VERTICAL);

                rl.addView(rl_icon, layIconWW);
                rl.addView(title, layMatchWW);

                this.addView(rl, layMatchWW2);

                // The empty cusBanner is added after the text layout, so it covers the whole
                // banner and receives every touch on the text ad.
                this.addView(cusBanner, layTestWW);
                cusBanner.setOnTouchListener(this);

                if (rightMark != null)
                    this.addView(rightMarkView, rightMarkParams);
                if (leftMark != null)
                    this.addView(leftMarkView, leftMarkParams);
                break;
            case 4:
                // HTML ad: MraidView loads the content, AdWebClient handles its page callbacks,
                // and the corner marks are laid over it.
                view.loadContent(this.getContext(), data);
                view.setWebClient(new AdWebClient(this, this.getContext(), data, this.adConfig, bidRequest, data));
                this.addView(view, layMatchWW4);
                if (rightMark != null)
                    this.addView(rightMarkView, rightMarkParams);
                if (leftMark != null)
                    this.addView(leftMarkView, leftMarkParams);
                break;
            default:
                return null;
        }
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the AttachedRunnable until the current attach pass has finished.
        this.post(new AttachedRunnable(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    adsBean.setDownX((int) event.getX());
                    adsBean.setDownY((int) event.getY());
                } catch (Exception e) {
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                try {
                    // close button
                    if (v.getId() == 10006) {
                        if (onAdViewListener != null)
                            onAdViewListener.onAdClosedAd(this);
                        return false;
                    }
                    adsBean.setUpX((int) event.getX());
                    adsBean.setUpY((int) event.getY());
                    if (prepareAssets(adsBean)) {
                        if (adConfig.getConfirmMode() == 1) {
                            createConfirmDialog(getContext(), adsBean, null, true);
                        } else
                            handleClick(event, adsBean.getUpX().intValue(), adsBean.getUpY().intValue(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Only requestAd checks this flag, so a load that is already scheduled still runs, and the
     * screen-lock path reschedules AdLoadRunnable without passing through requestAd.
     */
    public void stopRequest() {
        stopped = true;
    }

    @Override
    public void setOnAdViewListener(OnAdViewListener lis) {
        super.setOnAdViewListener(lis);
    }

    /**
     * Clamps the refresh interval in seconds: 0 to 14 become 15, -1 is kept to disable refresh,
     * values below -1 become 15, and 15 or more are kept. For example, 10 becomes 15 and -5
     * becomes 15.
     */
    public void setReFreshTime(int s) {
        if (s >= 0 && s < 15) {
            s = 15;
        }
        if (s < -1) {
            s = 15;
        }
        this.refreshTime = s;
    }

    public void setOpenAnim(boolean openAnim) {
        this.openAnim = openAnim;
    }

    public void setShowCloseBtn(boolean show) {
        this.showCloseBtn = show;
    }

    /**
     * VISIBLE resumes loading with the refresh interval only after the first non-zero request;
     * GONE makes the next scheduled load skip itself. INVISIBLE changes nothing.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        switch (visibility) {
            case VISIBLE:
                windowVisible = true;
                if (!firstRequest)
                    requestAd(refreshTime);
                break;
            case GONE:
                windowVisible = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every visibility change retries the impression report; in inline mode this is the only
        // place it happens.
        reportDisplayed();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive width or height caps that dimension with AT_MOST; otherwise the parent's spec
        // is passed through unchanged.
        int widthMode = MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.AT_MOST);
        int heightMode = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.AT_MOST);
        super.onMeasure(this.width > 0 ? widthMode : widthMeasureSpec, this.height > 0 ? heightMode : heightMeasureSpec);
    }


    /**
     * Starts the second half of the flip once the first half ends, posting it so that it begins on
     * a later pass of the UI message queue.
     */
    class FlipListener implements Animation.AnimationListener {
        private final int direction;
        private final View view;
        private AdViewBIDView outer;

        private FlipListener(View view, int i) {
            this.outer = AdViewBIDView.this;
            this.direction = i;
            this.view = view;
        }

        public final void onAnimationEnd(Animation animation) {
            this.view.post(this.outer.new FlipRunnable(view, direction));
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Second half of the flip: a non-negative direction rotates 90 to 0 degrees and a negative one
     * 270 to 360, so both halves end with the banner facing front. It does nothing while the
     * rotation centre is unset.
     */
    class FlipRunnable implements Runnable {
        private final int direction;
        private final View view;
        private AdViewBIDView outer;

        public FlipRunnable(View view, int i) {
            this.outer = AdViewBIDView.this;
            this.direction = i;
            this.view = view;
        }

        public final void run() {
            if (outer.centerX == 0 && outer.centerY == 0) {
                return;
            }
            Rotate3dAnimation ana = direction >= 0 ? new Rotate3dAnimation(90, 0, outer.centerX, outer.centerY) : new Rotate3dAnimation(270, 360, outer.centerX, outer.centerY);
            ana.setDuration(400);
            ana.setFillAfter(true);
            view.startAnimation(ana);
        }
    }

    /**
     * Calls requestAd after a delay, so the retry goes through the stopped check as well as the
     * requesting check.
     */
    class RequestAdRunnable implements Runnable {
        private AdViewBIDView outer;
        private int delay = -1;

        public RequestAdRunnable(int delay) {
            this.outer = AdViewBIDView.this;
            this.delay = delay;
        }

        public final void run() {
            outer.requestAd(delay);
        }
    }

    /**
     * Performs one load attempt on the scheduler thread, checking in order: scheduler alive,
     * window visible, delay not -1, network available, screen unlocked. Only then does it build
     * the bid request and hand it to the fetch task. requesting stays set on the success path
     * until handleAdMessage or render clears it.
     */
    final class AdLoadRunnable implements Runnable {
        private AdViewBIDView outer;
        private int delay = 0;

        public AdLoadRunnable(int delay) {
            this.outer = AdViewBIDView.this;
            this.delay = delay;
        }

        @Override
        public final void run() {
            // Recreates the shared single-thread scheduler when it is missing or terminated, so
            // the schedule calls below have a live executor.
            if (KyAdBaseView.reqScheduler == null || KyAdBaseView.reqScheduler.isTerminated()) {
                KyAdBaseView.reqScheduler = Executors.newScheduledThreadPool(1);
            }
            // Clearing requesting here lets a later onWindowVisibilityChanged start a new request.
            if (!outer.windowVisible) {
                outer.requesting = false;
                return;
            }
            if (this.delay == -1) {
                return;
            }
            if (!AdNetworkUtil.isNetworkAvailable(outer.getContext())) {
                // Retries after the same delay, or after 15 s when the delay is zero, as on the
                // first request.
                int time = this.delay;
                if (time <= 0) {
                    time = 15;
                }
                // The retry goes through requestAd, which starts nothing while requesting is set.
                outer.requesting = false;
                KyAdBaseView.reqScheduler.schedule(outer.new RequestAdRunnable(time), time, TimeUnit.SECONDS);
                return;
            }
            if (AdNetworkUtil.isScreenLocked(outer.getContext())) {
                AdNetworkUtil.log("isScreenLocked");
                // A view that has fetched before backs off by doubling its delay, for example 30,
                // 60, then 120 s while the screen stays locked.
                if (outer.pendingAds.contains(outer)) {
                    KyAdBaseView.reqScheduler.schedule(outer.new AdLoadRunnable(this.delay << 1), this.delay << 1, TimeUnit.SECONDS);
                    return;
                }
                for (int i = 0; i < outer.pendingAds.size(); i++) {
                    if (outer.pendingAds.get(i).equals(outer)) {
                        KyAdBaseView.reqScheduler.shutdownNow();
                        outer.pendingAds.remove(i);
                    }
                }
                // A view that has not loaded yet tries again once the screen may be unlocked.
                KyAdBaseView.reqScheduler.schedule(outer.new AdLoadRunnable(15), 15, TimeUnit.SECONDS);
                return;
            }
            // Marks this view as having reached the fetch stage, which switches later screen-lock
            // passes to doubling back-off.
            if (!outer.pendingAds.contains(outer)) {
                outer.pendingAds.add(outer);
            }
            // The config URL depends on the ad type; the fetch is scheduled with no delay on the
            // same scheduler.
            String configUrl = KyAdBaseView.getConfigUrl(outer.adType);
            outer.buildBidRequest(outer.adType, 0, 1);
            KyAdBaseView.reqScheduler.schedule(outer.new FetchAdRunnable(outer.getBidParams(outer.bidRequest).replace(" ", ""),
                    configUrl), 0L, TimeUnit.SECONDS);
        }
    }

    /**
     * Drives an endless title and subtitle swap on one TextView; marginBottom serves as the phase
     * counter 0 to 3, and as holds the title and be the subtitle.
     */
    class TextAnimationListener implements Animation.AnimationListener {
        private String as;
        private String be;
        private int color;
        private int marginBottom;
        private TextView tv;
        private AdViewBIDView outer;
        private int xoffset;
        private int yoffset;

        public TextAnimationListener(TextView tv, String as, String be, int color, int xoffset, int yoffset, int margin) {
            this.outer = AdViewBIDView.this;
            this.tv = tv;
            this.as = as;
            this.be = be;
            this.xoffset = 0;
            this.yoffset = 0;
            this.marginBottom = 0;
            this.color = color;
        }

        /**
         * Phase 0 slides the subtitle in from below, phase 1 holds it 3.1 s and slides it down and
         * out, phase 2 slides the title in from above, and phase 3 holds it and slides it up and
         * out before returning to phase 0. Each slide lasts 300 ms and is slideOffset pixels long.
         */
        public final void onAnimationEnd(Animation animation) {
            String text = "";
            AnimationSet anim = null;
            switch (marginBottom) {

                case 0:
                    marginBottom = 1;
                    anim = createAnimationSet(xoffset, xoffset, yoffset + slideOffset, yoffset, 0.0F, 1.0F, 300, 100);
                    text = this.be;
                    break;
                case 1:
                    marginBottom = 2;
                    anim = createAnimationSet(xoffset, xoffset, yoffset, yoffset + slideOffset, 1.0F, 0.0F, 300, 3100);
                    text = this.be;
                    break;
                case 2:
                    marginBottom = 3;
                    anim = createAnimationSet(xoffset, xoffset, yoffset - slideOffset, yoffset, 0.0F, 1.0F, 300, 100);
                    text = this.as;
                    break;
                case 3:
                    marginBottom = 0;
                    anim = createAnimationSet(xoffset, xoffset, yoffset, yoffset - slideOffset, 1.0F, 0.0F, 300, 3100);
                    text = this.as;
                    break;
                default:
                    break;
            }

            if (anim != null) {
                // Text size steps down with length: under 10 characters gives 18, 10 to 14 gives
                // 16, 15 to 20 gives 14, longer gives 12. For example, a 12-character string gets
                // 16.
                int size = text.length() < 10 ? 18
                        : ((text.length() > 9) && (text.length() <= 14) ? 16
                        : ((text.length() > 14) && (text.length() <= 20) ? 14
                        : 12));
                this.tv.setTextSize(size);
            }

            this.tv.setText(AdNetworkUtil.formatText(text, "", this.color));

            if (anim != null) {
                // Re-registering this listener on each new set keeps the cycle running for as long
                // as the view animates.
                anim.setAnimationListener(this);
                this.tv.setAnimation(anim);
                this.tv.startAnimation(anim);
            }
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Fills the views that buildAdView created with the ad's content, then clears requesting and
     * schedules the next refresh.
     */
    final class AdRenderer {
        private AdBean adsBean = null;
        private WebView bannerWV = null;
        private WebView iconWV = null;
        private TextView adTitle = null;
        private String title = null;
        private String subtitle = null;
        private AdViewBIDView outer;

        public AdRenderer(AdBean data) {
            this.adsBean = data;
            this.outer = AdViewBIDView.this;
        }

        public final void render() {
            // Clears the previous ad and the placeholder before new views are added.
            outer.removeAllViews();

            // Picks a colour set index from 0 to 5: Math.random() * 10 lies in [0, 10) and modulo
            // 6 folds it, so 7.3 gives 1.3, which becomes 1. Indices 0 to 3 are hit twice as often
            // as 4 and 5.
            int region = (int) ((Math.random() * 10) % 6);
            HashMap hashMap = outer.getColorSet(region);
            View view = outer.buildAdView(adsBean, hashMap);

            // The close button is added after the ad views, so it sits above them: a square one
            // third of the height, at the right edge and centred vertically, with onTouch as its
            // listener.
            if (outer.showCloseBtn) {
                ImageView imageView = new ImageView(outer.getContext());
                imageView.setId(10006);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(outer.getClass().getResourceAsStream("/assets/close_ad_btn.png"));
                imageView.setClickable(true);
                imageView.setOnTouchListener(outer);
                imageView.setBackgroundDrawable(bitmapDrawable);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        outer.height / 3, outer.height / 3);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                outer.addView(imageView, layoutParams);
            }
            // buildAdView returns this view, so the lookups search the views just built; a null
            // return throws here and is reported through handleAdMessage's catch.
            bannerWV = (WebView) view.findViewById(20003);
            iconWV = (WebView) view.findViewById(10001);
            adTitle = (TextView) view.findViewById(10002);

            // Type 1 shows the title and type 2 the description in the title slot; other types
            // show no text.
            switch (adsBean.getAdType()) {
                case 1:
                    title = adsBean.getTitle();
                    subtitle = adsBean.getSubTitle();
                    break;
                case 2:
                    title = adsBean.getDescription();
                    subtitle = adsBean.getSubTitle();
                    break;
                default:
                    break;
            }

            if (adsBean.getAdType().intValue() == 4) {
                if (bannerWV != null && adsBean.getHtmlContent() != null) {
                    // Content that is not an http or https URL is treated as inline HTML markup.
                    if (!adsBean.getHtmlContent().startsWith("http://") && !adsBean.getHtmlContent().startsWith("https://")) {
                        bannerWV.loadData(adsBean.getHtmlContent(), "text/html; charset=UTF-8", null);
                    } else {
                        bannerWV.loadUrl(adsBean.getHtmlContent());
                    }
                }
            } else {
                if (iconWV != null && outer.iconPath != null) {
                    String text3 = MraidView.IMAGE_HTML.replace(
                            "image_path",
                            outer.iconPath.substring(
                                    outer.iconPath.lastIndexOf("/") + 1,
                                    outer.iconPath.length())
                    ).replace("bitmap_width", "" + outer.width).replace("bitmap_height", "" + outer.height);

                    iconWV.loadDataWithBaseURL("file://"
                                    + outer.iconPath.substring(0, outer.iconPath.lastIndexOf("/") + 1),
                            text3, "text/html", "UTF-8", "");
                }

                if (title != null && adTitle != null && title.length() > 0) {
                    int size = title.length() < 10 ? 18
                            : ((title.length() > 9) && (title.length() <= 14) ? 16
                            : ((title.length() > 14) && (title.length() <= 20) ? 14
                            : 12));
                    adTitle.setTextSize(size);
                    adTitle.setText(AdNetworkUtil.formatText(title, "", Color.parseColor((String) hashMap.get("keyword"))));

                    if (subtitle != null && subtitle.trim().length() > 0) {

                        // The slide distance is set to nearly the full banner height; because the
                        // field is static, other banners' text animations use it too.
                        slideOffset = outer.height - 1;
                        // The title holds for 3 s, then slides up and fades out; its end starts
                        // the TextAnimationListener cycle with the subtitle.
                        AnimationSet anim = createAnimationSet(0, 0, 0, 0 - slideOffset, 1.0F, 0.0F, 300, 3000);
                        anim.setAnimationListener(outer.new TextAnimationListener(adTitle, title, subtitle, Color.parseColor((String) hashMap.get("keyword")), 0, 0, 0));
                        adTitle.setAnimation(anim);
                        adTitle.startAnimation(anim);
                    }
                }
            }
            // requesting must be cleared before requestAd, which returns without scheduling while
            // the flag is set.
            outer.requesting = false;
            outer.requestAd(outer.refreshTime);
            // Resetting the flag gives the new ad its own impression; non-inline views report now,
            // inline views wait for onVisibilityChanged.
            outer.impressionReported = false;
            if (!outer.inlineMode) {
                outer.reportDisplayed();
            }

            outer.invalidate();
        }
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // Browser and download requests both go through the base handleUrl with the current ad,
        // request and config.
        handleUrl(url, adsBean, bidRequest, adConfig);
    }

    public void mraidNativeFeatureOpenDeeplink(String url) {
        // Only mraid-scheme URLs are handled; the openDeeplink prefix is stripped and the rest is
        // URL-decoded as UTF-8 before the deeplink is stored on the current ad.
        if (url.startsWith("mraid")) {
            try {
                String url2 = url.replace("mraid://openDeeplink?url=", "");
                String deeplinks[] = URLDecoder.decode(url2, "UTF-8").split("");
                if (deeplinks.length == 2) {
                    adsBean.setDeeplink(deeplinks[1]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        AdNetworkUtil.sendSms(this.getContext(), url);
    }

    @Override
    public void mraidNativeFeatureDownload(String url) {
        handleUrl(url, adsBean, bidRequest, adConfig);
    }

    public void mraidNativeFeatureStorePicture(String card) {
    }

    public void mraidViewClose(MraidView view) {

    }

    @Override
    public void mraidViewExpand(MraidView view) {
        System.out.println("");
    }

    @Override
    public void mraidViewLoaded(MraidView mv) {

    }


    public boolean mraidViewResize(MraidView mv, int width, int height,
                                   int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void onShouldOverride(String url) {
        if (url.startsWith("mraid://")) {
            handleMraidUrl(url, this);
        } else {
            if (adsBean.getLinkType() > 0)
                handleUrl(url, adsBean, bidRequest, adConfig);
        }
    }

    @Override
    public WebResourceResponse onShouldIntercept(String url) {
        // Resource loads from the ad's web view are delegated to the base getInterceptResponse
        // with the current ad and request.
        return getInterceptResponse(url, adsBean, bidRequest);
    }

}
