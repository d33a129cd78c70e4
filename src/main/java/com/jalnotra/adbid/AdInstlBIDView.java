package com.jalnotra.adbid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.util.AdNetworkUtil;

/**
 * 插屏广告: requests an ad when created, reports it received once its image is fetched, and on
 * showInstl lays it over the activity with a close button until the user closes or clicks it.
 */
public class AdInstlBIDView extends KyAdBaseView implements View.OnTouchListener,
        MraidNativeFeatureListener, MraidStateListener {
    private AdRequest requestBean;
    private String imagePath;

    public AdInstlBIDView(Context context, String appId, boolean supportHtml) {
        super(context);
        isSupportHtml = supportHtml ? 1 : 0;
        requestBean = new AdRequest();
        requestBean.setAppId(appId);
        requestBean.setAdType(2);
        requestBean.setBundleId(context.getPackageName());
        requestBean.setUuid(AdNetworkUtil.getUuid(context));
        requestBean.setTime(String.valueOf(System.currentTimeMillis() / 1000L));
        requestBean.setToken(makeBIDMd5Token(requestBean));
        reqScheduler.execute(new AdRequestTask("bi=" + requestBean.getBundleId() + "&aid=" + appId
                + "&st=" + requestBean.getAdType() + "&ud=" + requestBean.getUuid() + "&tm=" + requestBean.getTime()
                + "&to=" + requestBean.getToken() + "&html5=" + isSupportHtml + "&bty=" + batteryLevel,
                getConfigUrl(998), 2));
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        setOnAdViewListener(listener);
    }

    /** An image ad needs its image in the cache; a page ad only its HTML. */
    @Override
    protected boolean hasAdContent(Object ad) {
        AdBean bean = (AdBean) ad;
        if (bean.getAdType() == 4)
            return isSupportHtml == 1 && !TextUtils.isEmpty(bean.getHtml());
        String url = !TextUtils.isEmpty(bean.getImageUrls()) ? bean.getImageUrls().split(",")[0] : bean.getLogoImageUrl();
        imagePath = (String) AdNetworkUtil.cacheResource(getContext(), url, 1);
        return imagePath != null;
    }

    @Override
    protected void handleAdMessage(Message msg) {
        if (onAdViewListener == null)
            return;
        if (msg.what == 0)
            onAdViewListener.onAdRecieved(this);
        else
            onAdViewListener.onAdRecieveFailed(this, String.valueOf(msg.obj));
    }

    /** Shows the received ad over the activity's content. */
    public void showInstl(Activity activity) {
        if (adsBean == null || getParent() != null)
            return;
        removeAllViews();
        setBackgroundColor(0x99000000);
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 5 / 6;
        View ad;
        if (adsBean.getAdType() == 4) {
            MraidView page = new MraidView(activity, this, this, false);
            page.setWebClient(new AdWebClient(this, activity, adsBean, adConfig, requestBean, adsBean));
            page.loadContent(activity, adsBean);
            ad = page;
        } else {
            ImageView image = new ImageView(activity);
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnTouchListener(this);
            ad = image;
        }
        ad.setId(30001);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(side, side);
        adParams.addRule(CENTER_IN_PARENT);
        addView(ad, adParams);
        ImageView close = new ImageView(activity);
        close.setId(30002);
        try (InputStream closeIn = getClass().getResourceAsStream("/assets/close_ad_btn.png")) {
            close.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), closeIn));
        } catch (IOException ignored) {
        }
        close.setOnTouchListener(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(side / 8, side / 8);
        closeParams.addRule(ALIGN_TOP, 30001);
        closeParams.addRule(ALIGN_RIGHT, 30001);
        addView(close, closeParams);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onAdViewListener != null)
            onAdViewListener.onAdDisplayed(this);
        reportImpression(adsBean, adConfig, requestBean, true);
    }

    /** removeView(this) takes the interstitial off the screen. */
    @Override
    public void removeView(View view) {
        if (view == this) {
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adsBean.setDownX((int) event.getX());
            adsBean.setDownY((int) event.getY());
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        if (v.getId() == 30002) {
            if (onAdViewListener != null)
                onAdViewListener.onAdClosedAd(this);
            return false;
        }
        adsBean.setUpX((int) event.getX());
        adsBean.setUpY((int) event.getY());
        if (adConfig.getConfirmMode() == 1)
            createConfirmDialog(getContext(), adsBean, null, true);
        else
            handleClick(event, adsBean.getUpX(), adsBean.getUpY(), null);
        return false;
    }

    @Override
    protected void handleClick(MotionEvent event, int x, int y, String url) {
        reportClick(event, x, y, requestBean, adsBean, adConfig);
        clickEvent(getContext(), adsBean, url);
        if (onAdViewListener != null)
            onAdViewListener.onAdClicked(this);
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        handleUrl(url, adsBean, requestBean, adConfig);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        AdNetworkUtil.sendSms(getContext(), url);
    }

    @Override
    public void mraidNativeFeatureDownload(String url) {
        handleUrl(url, adsBean, requestBean, adConfig);
    }

    @Override
    public void mraidNativeFeatureOpenDeeplink(String url) {
        handleUrl(Uri.parse(url).getQueryParameter("url"), adsBean, requestBean, adConfig);
    }

    @Override
    public void mraidViewLoaded(MraidView view) {
    }

    @Override
    public void mraidViewExpand(MraidView view) {
    }

    @Override
    public void mraidViewClose(MraidView view) {
        if (onAdViewListener != null)
            onAdViewListener.onAdClosedAd(this);
    }

    @Override
    public void onShouldOverride(String url) {
        if (url.startsWith("mraid://"))
            handleMraidUrl(url, this);
        else
            handleUrl(url, adsBean, requestBean, adConfig);
    }

    @Override
    public WebResourceResponse onShouldIntercept(String url) {
        return getInterceptResponse(url, adsBean, requestBean);
    }
}
