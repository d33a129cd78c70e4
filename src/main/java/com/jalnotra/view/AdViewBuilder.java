package com.jalnotra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;

/**
 * Lays out a splash ad in its root: the ad (70001 image, 70010 logo-style image, or 20007 page
 * with its web view 70007), the text bar 70006 with 70005, the app logo 70002 in 70004, the skip
 * label 70008 and the custom countdown area 70009.
 */
public class AdViewBuilder {
    private Context context;
    private RelativeLayout root;
    private View.OnTouchListener touchListener;

    public AdViewBuilder(Context context) {
        this.context = context;
    }

    /** The ad about to be laid out, and who takes the touches on it. */
    public void bindAd(AdBean bean, AdRequest request, View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public View buildLayout(RelativeLayout root, Context context, int layoutType, int width, int height,
                            int notifyType, boolean showLogo, int adType, String bgImagePath, String iconImagePath,
                            MraidNativeFeatureListener featureListener, MraidStateListener stateListener) {
        this.root = root;
        root.removeAllViews();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (!TextUtils.isEmpty(bgImagePath))
            root.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bgImagePath));
        if (width > 0 && height > 0) {
            View ad;
            if (adType == 4) {
                MraidView page = new MraidView(context, featureListener, stateListener, false);
                page.setId(20007);
                page.getWebView().setId(70007);
                ad = page;
            } else {
                ImageView image = new ImageView(context);
                image.setId(adType == 2 ? 70010 : 70001);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                ad = image;
            }
            ad.setOnTouchListener(touchListener);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    adType == 2 ? width : screenWidth, adType == 2 ? height : screenWidth * height / width);
            adParams.addRule(adType == 2 ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_TOP);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            root.addView(ad, adParams);
        }
        if (layoutType == 1) {
            RelativeLayout textBar = new RelativeLayout(context);
            textBar.setId(70006);
            textBar.setOnTouchListener(touchListener);
            if (!TextUtils.isEmpty(iconImagePath)) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(new BitmapDrawable(context.getResources(), iconImagePath));
                textBar.addView(icon, new RelativeLayout.LayoutParams(screenWidth / 8, screenWidth / 8));
            }
            TextView text = new TextView(context);
            text.setId(70005);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(screenWidth / 6, 0, 0, 0);
            textBar.addView(text, new RelativeLayout.LayoutParams(-1, screenWidth / 8));
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, -2);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.addView(textBar, barParams);
        }
        if (showLogo) {
            RelativeLayout logoBar = new RelativeLayout(context);
            logoBar.setId(70004);
            ImageView logo = new ImageView(context);
            logo.setId(70002);
            logoBar.addView(logo, new RelativeLayout.LayoutParams(-2, -2));
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(-2, -2);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            root.addView(logoBar, logoParams);
        }
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(-2, -2);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRight.setMargins(0, screenWidth / 30, screenWidth / 30, 0);
        if (notifyType == 3) {
            RelativeLayout custom = new RelativeLayout(context);
            custom.setId(70009);
            root.addView(custom, topRight);
        } else {
            TextView skip = new TextView(context);
            skip.setId(70008);
            skip.setTextColor(Color.WHITE);
            skip.setPadding(screenWidth / 40, screenWidth / 80, screenWidth / 40, screenWidth / 80);
            skip.setVisibility(View.GONE);
            root.addView(skip, topRight);
        }
        return root;
    }

    public void removeAllViews() {
        if (root != null)
            root.removeAllViews();
    }
}
