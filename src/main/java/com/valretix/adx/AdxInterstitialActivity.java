/*
 * Shows a full-screen interstitial ad over a translucent backdrop. The ad data comes from the
 * interstitial SDK singleton's config processor, and the block id comes from the launching intent.
 * onCreate checks both, locks the current orientation and builds the views in initView. It then
 * counts and reports the impression through show. initView picks one of three image builders from
 * the ad's border setting; each decodes the cached creative under AD_INTERSTITIAL_ROOT_PATH and
 * adds it centred. onClick dispatches by view id; dismissal and failure both finish the activity
 * and then notify the SDK singleton.
 */
package com.valretix.adx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.JumpHelper;
import com.valretix.adutil.JumpListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.view.AdxImageView;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.DensityUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.helper.ShowLimitHelper;

import java.io.File;

public class AdxInterstitialActivity extends Activity implements View.OnClickListener {

  private static final String TAG = "ValretixAds_AdxInterstitialActivity";
  public static final String EXTRA_ADINFO = "extra_adinfo";
  /**
   * Intent extra key for the ad block id; onCreate fails the ad with BLOCKID_ERROR when the extra
   * is missing or empty.
   */
  public static final String EXTRA_BLOCK_ID = "extra_block_id";
  private RelativeLayout mBaseRelativeLayout;
  /**
   * Browser panel holding a URL field, a WebView and four navigation buttons; initView builds it
   * with visibility GONE, and the toggle button sets it back to GONE.
   */
  private RelativeLayout mInternetExplorerRelativeLayout;

  private WebView mBrowserWebView;
  /**
   * Screen size is read once in onCreate, before initView; the close button, logo, nav buttons and
   * custom-border sizes derive from these. calcImageParams2 reads a fresh size on each call
   * instead.
   */
  private int mScreenWidth;
  private int mScreenHeight;
  private Context mContext;
  /**
   * Cached file name taken from the first image URL; onConfigurationChanged rebuilds the
   * creative's full path from it.
   */
  private String mImgName;

  /**
   * First ad of the cloned ad data; it stays null when anything in that lookup throws, and
   * onCreate then fails the ad.
   */
  private AdData.AdInfo mAdInfo;

  private String mBlockId;

  /**
   * Creative view, either a plain ImageView (custom image border) or an AdxImageView (colour
   * borders); it stays null when the creative file is missing, which is why onConfigurationChanged
   * checks it.
   */
  private ImageView mAdxImageView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.d(TAG, "AdxInterstitialActivity onCreate");
    mContext = this.getApplicationContext();
    mBlockId = getIntent().getStringExtra(EXTRA_BLOCK_ID);
    InterstitialConfigManager configProcessor = AdxAdInterstitialSDK
        .getInstance().getConfigProcessor();
    if (configProcessor != null) {
      try {
        // A null config processor, null ad data or an empty ad list all end here as a caught
        // exception, leaving mAdInfo null for the check below.
        mAdInfo = configProcessor.getAdData().clone().getAdInfos().get(0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The ad is checked before the block id, so when both are missing the failure reported is
    // ADINFO_ERROR, with a null or empty block id passed along.
    if (mAdInfo == null) {
      onAdFailed(ValretixAdsError.ADINFO_ERROR, "InterstitialActivity AdInfo is null");
      return;
    }
    if (TextUtils.isEmpty(mBlockId)) {
      onAdFailed(ValretixAdsError.BLOCKID_ERROR, "InterstitialActivity blockId is null");
      return;
    }
    mScreenWidth = ScreenUtil.getScreenWidth(mContext);
    mScreenHeight = ScreenUtil.getScreenHeight(mContext);
    // Pins the activity to whichever orientation it is in now, so the screen sizes read just above
    // keep matching the layout built next.
    setRequestedOrientation(
        ScreenUtil.isPortrait(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    initView();
    // initView fails and finishes on an image name it can't use; nothing is shown then.
    if (isFinishing()) {
      return;
    }
    initData();
    show();
  }

  /**
   * Order: the block's show count is updated, event "14" is reported for this ad and block, and
   * only then is the SDK told the ad is presented.
   */
  private void show() {
    //更新曝光次数
    ShowLimitHelper.updateShowLimit(mBlockId);
    //上报展示
    AdxReportHelper
        .report(mAdInfo, mBlockId, "14");
    onAdPresent();
  }

  /**
   * Rebuilds the creative's layout params, because calcImageParams2 reads the current screen size
   * and orientation. The 80% scaling therefore follows the new configuration. The new params carry
   * CENTER_IN_PARENT again.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    LogUtil.d(TAG, "onConfigurationChanged imgName-->" + mImgName);
    if (mAdxImageView != null) {
      mAdxImageView.setLayoutParams(
          calcImageParams2(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + mImgName));
    }
    super.onConfigurationChanged(newConfig);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initView() {
    mBaseRelativeLayout = new RelativeLayout(this);
    mBaseRelativeLayout.setFocusable(true);
    mBaseRelativeLayout.requestFocus(View.FOCUS_DOWN);
    // ARGB colour with a partial alpha: the app behind shows through a dark tint.
    mBaseRelativeLayout.setBackgroundColor(Color.parseColor("#99000000"));
    setContentView(mBaseRelativeLayout,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    // Every size in the close button and logo is a fraction of this long-axis value. For 1920 it
    // gives a 75 px close button with a 30 px top and right margin, and a 120 x 60 px logo.
    float sizeOfReference;
    if (ContextUtil.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
      sizeOfReference = mScreenHeight;
    } else {
      sizeOfReference = mScreenWidth;
    }

    // Only the first image URL is used; an empty derived name fails the ad and returns, and
    // onCreate's isFinishing check then stops before show.
    mImgName = IdsUtil
        .getFileAllNameByUrl(mAdInfo.getExtraInfo().getImgUrls().get(0));
    if (TextUtils.isEmpty(mImgName)) {
      onAdFailed(ValretixAdsError.IMAGE_NAME_ERROR, "imgName is error");
      return;
    }
    // Border selection. An http value is used only when its image file is already cached, else
    // the default border. A 7-character value starting with "#" is passed on as a #RRGGBB colour.
    // Anything else gets the default border.
    if (!TextUtils.isEmpty(mAdInfo.getExtraInfo().getBorder()) && mAdInfo
        .getExtraInfo().getBorder().startsWith("http")) {
      if (AdxAdInterstitialSDK.getImageFileIsExist(
          IdsUtil.getFileAllNameByUrl(mAdInfo.getExtraInfo().getBorder()))) {
        setImageByCustomBorder(mImgName);
      } else {
        defaultBorder(mImgName);
      }
    } else if (!TextUtils.isEmpty(mAdInfo.getExtraInfo().getBorder()) && mAdInfo
        .getExtraInfo().getBorder().startsWith("#") && mAdInfo
        .getExtraInfo().getBorder().length() == 7) {
      //改为自定义边框
      setImageByCustomBorderColor(mImgName);
    } else {
      defaultBorder(mImgName);
    }

    ImageView CloseButton = new ImageView(mContext);
    CloseButton.setId(android.R.id.closeButton);
    CloseButton.setOnClickListener(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.width = params.height = (int) (0.0390625f * sizeOfReference);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    int margin = (int) (0.015625f * sizeOfReference);
    params.setMargins(0, margin, margin, 0);
    CloseButton.setBackgroundColor(Color.TRANSPARENT);
    CloseButton.setImageDrawable(ResourceUtil
        .getDrawableResource(this.mContext, "adx_close.png"));
    CloseButton.setScaleType(ScaleType.FIT_XY);

    // Close-button timing: with no delay, or with a delay flag but zero or negative seconds, it is
    // visible at once. With a positive delay it starts invisible and appears after that many
    // seconds, for example 3 gives 3000 ms.
    if (!mAdInfo.getExtraInfo().isCloseButtonDelayShow()) {
      CloseButton.setVisibility(View.VISIBLE);
    } else if (mAdInfo.getExtraInfo().isCloseButtonDelayShow()) {
      if (mAdInfo.getExtraInfo().getCloseButtonDelayShowTimes() > 0) {
        CloseButton.setVisibility(View.INVISIBLE);
        // The Handler binds to the looper of the calling thread, which is the main thread here
        // because initView runs from onCreate.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            CloseButton.setVisibility(View.VISIBLE);
          }
        }, (long) mAdInfo.getExtraInfo().getCloseButtonDelayShowTimes() * 1000);
      } else {
        CloseButton.setVisibility(View.VISIBLE);
      }
    }
    mBaseRelativeLayout.addView(CloseButton, params);

    ImageView adLogo = new ImageView(this.mContext);
    RelativeLayout.LayoutParams adLogoParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    adLogoParams.height = (int) (0.03125f * sizeOfReference);
    adLogoParams.width = (int) (sizeOfReference * 0.0625f);
    adLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    adLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    adLogo.setImageDrawable(ResourceUtil
        .getDrawableResource(this.mContext, "adLogo.png"));
    adLogo.setScaleType(ScaleType.FIT_XY);
    adLogo.setBackgroundColor(Color.BLACK);
    adLogo.setAlpha(0.6f);
    mBaseRelativeLayout.addView(adLogo, adLogoParams);

    //InternetExplorerRelativeLayout
    mInternetExplorerRelativeLayout = new RelativeLayout(this);
    mInternetExplorerRelativeLayout.setVisibility(View.GONE);
    mInternetExplorerRelativeLayout.setFocusable(true);
    mInternetExplorerRelativeLayout.requestFocus(View.FOCUS_DOWN);
    mInternetExplorerRelativeLayout.setBackgroundColor(Color.WHITE);
    //Url
    EditText editText = new EditText(this);
    RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    editTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    editText.setId(android.R.id.edit);
    editText.setText(mAdInfo.getBasicInfo().getTargetUrl());
    mInternetExplorerRelativeLayout.addView(editText, editTextParams);

    Button CloseWebButton = new Button(this);
    CloseWebButton.setId(android.R.id.toggle);
    CloseWebButton.setOnClickListener(this);
    CloseWebButton.setText("关闭");
    RelativeLayout.LayoutParams CloseWebParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Each navigation button takes a quarter of the screen width, so the four together span one
    // row at the bottom of the panel.
    CloseWebParams.width = this.mScreenWidth / 4;
    CloseWebParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    CloseWebParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    mInternetExplorerRelativeLayout.addView(CloseWebButton, CloseWebParams);

    Button forwardButton = new Button(this);
    forwardButton.setId(android.R.id.button1);
    forwardButton.setOnClickListener(this);
    forwardButton.setText("前进");
    RelativeLayout.LayoutParams forwardButtonParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    forwardButtonParams.width = this.mScreenWidth / 4;
    forwardButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    forwardButtonParams
        .addRule(RelativeLayout.RIGHT_OF, android.R.id.closeButton);
    mInternetExplorerRelativeLayout.addView(forwardButton, forwardButtonParams);

    Button backButton = new Button(this);
    backButton.setId(android.R.id.button2);
    backButton.setText("后退");
    RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    backButtonParams.width = this.mScreenWidth / 4;
    backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    backButtonParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.button1);
    mInternetExplorerRelativeLayout.addView(backButton, backButtonParams);

    Button reloadButton = new Button(this);
    reloadButton.setId(android.R.id.button3);
    reloadButton.setOnClickListener(this);
    reloadButton.setText("刷新");
    RelativeLayout.LayoutParams reloadButtonParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    reloadButtonParams.width = this.mScreenWidth / 4;
    reloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    reloadButtonParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.button2);
    mInternetExplorerRelativeLayout.addView(reloadButton, reloadButtonParams);

    // JavaScript and DOM storage are on for the in-panel browser. A plain WebViewClient makes link
    // navigation load inside this WebView rather than hand off to another app.
    mBrowserWebView = new WebView(this);
    mBrowserWebView.requestFocus();
    WebSettings webSettings = mBrowserWebView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLayoutAlgorithm(
        android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    mBrowserWebView.setWebViewClient(new WebViewClient());
    mBrowserWebView.setWebChromeClient(new WebChromeClient());
    RelativeLayout.LayoutParams BrowserParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The WebView sits directly under the URL field, whose id was set above for this rule.
    BrowserParams.addRule(RelativeLayout.BELOW, android.R.id.edit);
    BrowserParams.addRule(RelativeLayout.ABOVE, android.R.id.closeButton);
    mInternetExplorerRelativeLayout
        .addView(mBrowserWebView, BrowserParams);
  }

  /**
   * Image-border layout: the creative and a border image are sized from the short screen axis with
   * a fixed 2:3 (portrait) or 3:2 (landscape) frame. The border is added second so it draws over
   * the creative.
   */
  private void setImageByCustomBorder(String imgName) {

    String targetImgFullPath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imgName;
    File targetImgFile = new File(targetImgFullPath);
    // A missing creative file adds no view here and leaves mAdxImageView unchanged; the other two
    // builders behave the same.
    if (!targetImgFile.exists()) {
      return;
    }

    mAdxImageView = new ImageView(mContext);
    mAdxImageView.setId(android.R.id.content);
    mAdxImageView.setClickable(true);
    mAdxImageView.setFocusable(true);
    mAdxImageView.setOnClickListener(this);

    // Only CENTER_IN_PARENT survives from these params; the width and height are overwritten just
    // below.
    RelativeLayout.LayoutParams adImageParams = calcImageParams2(targetImgFullPath);
    if (ContextUtil.getOrientation(mContext)
        == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      // Portrait example on a 1080 px wide screen: the creative is 729 x 1093 px, and the border
      // below is 864 x 1296 px, leaving a margin around the image.
      adImageParams.width = (int) (mScreenWidth * 0.675);
      adImageParams.height = (int) (mScreenWidth * 0.675 * 1.5);
    } else {
      adImageParams.height = (int) (mScreenHeight * 0.675);
      adImageParams.width = (int) (mScreenHeight * 0.675 * 1.5);
    }


    // 如果加载的图片为空时要捕获并处理异常
    Bitmap bm = null;
    try {
      // decodeFile returns null for an unreadable image rather than throwing, so the bundled logo
      // fallback below covers that case. After a thrown exception, onAdFailed finishes the
      // activity but this method still completes.
      bm = BitmapFactory.decodeFile(targetImgFullPath);
    } catch (Exception ce) {
      ce.printStackTrace();
      onAdFailed(ValretixAdsError.IMAGE_NAME_ERROR,
          "interstitial image name error");
    }
    if (bm != null) {
      mAdxImageView.setImageBitmap(bm);
    } else {
      mAdxImageView.setImageDrawable(ResourceUtil
          .getDrawableResource(mContext, "IdreamskyLogo.png"));
    }
    mAdxImageView.setScaleType(ScaleType.FIT_XY);
    mBaseRelativeLayout.addView(mAdxImageView, adImageParams);

    ImageView borderView = new ImageView(mContext);
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    if (ContextUtil.getOrientation(mContext)
        == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      params1.height = (int) ((float) mScreenWidth * 0.8 * 1.5);
      params1.width = (int) ((float) mScreenWidth * 0.8);
    } else {
      params1.height = (int) ((float) mScreenHeight * 0.8);
      params1.width = (int) ((float) mScreenHeight * 0.8 * 1.5);
    }
    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
    // initView calls this method only after confirming that the file named from the border URL
    // exists in the same cache directory.
    Bitmap target = BitmapFactory.decodeFile(
        ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH
            + IdsUtil.getFileAllNameByUrl(mAdInfo.getExtraInfo().getBorder()));
    borderView.setImageDrawable(new BitmapDrawable(getResources(), target));

    borderView.setScaleType(ScaleType.FIT_XY);
    mBaseRelativeLayout.addView(borderView, params1);
  }

  /**
   * Colour-border layout: an AdxImageView is built with a 6 dp value (converted to pixels) and the
   * "#RRGGBB" border string. The creative is scaled by calcImageParams2 and its corners are
   * rounded with a 40 px radius.
   */
  private void setImageByCustomBorderColor(String imgName) {
    String targetImgFullPath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imgName;
    File targetImgFile = new File(targetImgFullPath);
    if (!targetImgFile.exists()) {
      return;
    }

    mAdxImageView = new AdxImageView(mContext, DensityUtil.dip2px(mContext, 6.0f),
        mAdInfo.getExtraInfo().getBorder());
    mAdxImageView.setId(android.R.id.content);
    mAdxImageView.setClickable(true);
    mAdxImageView.setFocusable(true);
    mAdxImageView.setOnClickListener(this);

    RelativeLayout.LayoutParams adImageParams = calcImageParams2(targetImgFullPath);

    // 如果加载的图片为空时要捕获并处理异常
    Bitmap bm = null;
    try {
      bm = BitmapFactory.decodeFile(targetImgFullPath);
    } catch (Exception ce) {
      ce.printStackTrace();
      onAdFailed(ValretixAdsError.IMAGE_NAME_ERROR,
          "interstitial image name error");
    }
    if (bm != null) {
      RoundedBitmapDrawable roundDrawable = null;
      roundDrawable = RoundedBitmapDrawableFactory
          .create(getResources(), bm);
      // A radius in pixels, not dp, so the visible rounding differs across screen densities.
      roundDrawable.setCornerRadius(40); //圆角半径
      mAdxImageView.setImageDrawable(roundDrawable);
    } else {
      // If decoding gave nothing, the bundled logo is shown with the same rounding so the layout
      // is unchanged.
      RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory
          .create(getResources(),
              ResourceUtil.getBitmapResource(mContext, "IdreamskyLogo.png"));
      roundDrawable.setCornerRadius(40);
      mAdxImageView.setImageDrawable(roundDrawable);
    }
    mAdxImageView.setScaleType(ScaleType.FIT_XY);
    mBaseRelativeLayout.addView(mAdxImageView, adImageParams);
  }

  /**
   * Fallback layout, identical to the colour-border one except for the fixed border colour
   * "#F2CA0B". It passes the activity as context and relies on setOnClickListener to make the view
   * clickable.
   */
  private void defaultBorder(String imgName) {
    String targetImgFullPath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imgName;
    File targetImgFile = new File(targetImgFullPath);
    if (!targetImgFile.exists()) {
      return;
    }

    mAdxImageView = new AdxImageView(this, DensityUtil.dip2px(mContext, 6.0f),
        "#F2CA0B");
    mAdxImageView.setId(android.R.id.content);
    mAdxImageView.setOnClickListener(this);

    RelativeLayout.LayoutParams adImageParams = calcImageParams2(targetImgFullPath);
    // 如果加载的图片为空时要捕获并处理异常
    Bitmap bm = null;
    try {
      bm = BitmapFactory.decodeFile(targetImgFullPath);
    } catch (Exception ce) {
      ce.printStackTrace();
      onAdFailed(ValretixAdsError.IMAGE_NAME_ERROR,
          "interstitial image name error");
    }
    if (bm != null) {
      RoundedBitmapDrawable roundDrawable = null;
      roundDrawable = RoundedBitmapDrawableFactory
          .create(getResources(), bm);
      roundDrawable.setCornerRadius(40); //圆角半径
      mAdxImageView.setImageDrawable(roundDrawable);
    } else {
      RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory
          .create(getResources(),
              ResourceUtil.getBitmapResource(mContext, "IdreamskyLogo.png"));
      roundDrawable.setCornerRadius(40);
      mAdxImageView.setImageDrawable(roundDrawable);
    }
    mAdxImageView.setScaleType(ScaleType.FIT_XY);
    mBaseRelativeLayout.addView(mAdxImageView, adImageParams);
  }

  private RelativeLayout.LayoutParams calcImageParams(String fullPath) {
    RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    int[] imgDimens = BitmapUtil.getImageDimenByPathName(fullPath);
    int imgWidth = imgDimens[0];
    int imgHeight = imgDimens[1];
    if (imgHeight > imgWidth) {
      if (imgHeight > mScreenHeight) {
        adImageParams.width = (imgWidth * mScreenHeight / imgHeight);
        adImageParams.height = mScreenHeight;
      } else {
        adImageParams.width = imgWidth;
        adImageParams.height = imgHeight;
      }
    } else {
      if (imgWidth > mScreenWidth) {
        adImageParams.width = mScreenWidth;
        adImageParams.height = (imgHeight * mScreenWidth / imgWidth);
      } else {
        adImageParams.width = imgWidth;
        adImageParams.height = imgHeight;
      }
    }
    return adImageParams;
  }

  /**
   * 按屏幕的80%缩放图片，并保持图片的长宽比例
   */
  private RelativeLayout.LayoutParams calcImageParams2(String fullPath) {
    int screenWidth = ScreenUtil.getScreenWidth(mContext);
    int screenHeight = ScreenUtil.getScreenHeight(mContext);
    RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    //根据屏幕比例来定
    int[] imgDimens = BitmapUtil.getImageDimenByPathName(fullPath);
    int imgWidth = imgDimens[0];
    int imgHeight = imgDimens[1];
    //图片的尺寸根据屏幕的80%来定
    double requestHeight, requestWidth;
    // Orientation is read from the activity, but sizes come from fresh screen metrics, so both
    // reflect the configuration at call time.
    if (ContextUtil
        .getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
      //竖屏
      //1.  按照图片的比例来算.
      requestWidth = screenWidth * 0.8d;
      requestHeight = (imgHeight * requestWidth / imgWidth);
      adImageParams.width = (int) requestWidth;
      adImageParams.height = (int) requestHeight;
    } else {
      requestHeight = screenHeight * 0.8d;
      requestWidth = imgWidth * requestHeight / imgHeight;
      adImageParams.height = (int) requestHeight;
      adImageParams.width = (int) requestWidth;
    }

    LogUtil.d(TAG, "requestWidth-->" + requestWidth + "  requestHeight-->"
        + requestHeight);
    return adImageParams;
  }

  /**
   * The creative and all browser-panel buttons are routed here by the fixed android ids assigned
   * in initView.
   */
  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    switch (viewId) {
      case android.R.id.closeButton:
        //关闭按钮
        onAdDismissed();
        break;
      case android.R.id.content:
        // Jump type 3 reports the click and keeps the interstitial open. Any other type reports
        // the click and dismisses first. In both cases JumpHelper then starts the jump from this
        // activity, and a later browser close also calls onAdDismissed.
        if (mAdInfo.getBasicInfo().getJumpType() == 3) {
          onAdClick();
        } else {
          onAdClick();
          onAdDismissed();
        }
        JumpHelper.getInstance()
            .jump(this, mAdInfo, mAdInfo.getpBlockId(),
                new JumpListener() {
                  @Override
                  public void onBrowserClose() {
                    AdxInterstitialActivity.this.onAdDismissed();
                  }
                });
        break;
      case android.R.id.toggle:
        // Each panel action checks the panel and the WebView for null, so these ids do nothing if
        // initView returned before building them.
        if (mInternetExplorerRelativeLayout != null) {
          mInternetExplorerRelativeLayout.setVisibility(View.GONE);
        }
        break;
      case android.R.id.button1:
        if (mInternetExplorerRelativeLayout != null) {
          if (mBrowserWebView != null) {
            mBrowserWebView.goForward();
          }
        }
        break;
      case android.R.id.button2:
        if (mInternetExplorerRelativeLayout != null) {
          if (mBrowserWebView != null) {
            mBrowserWebView.goBack();
          }
        }
        break;
      case android.R.id.button3:
        if (mInternetExplorerRelativeLayout != null) {
          if (mBrowserWebView != null) {
            mBrowserWebView.reload();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * finish is called first, and overridePendingTransition(0, 0) right after it suppresses the exit
   * animation. The SDK hears of the dismissal only after that.
   */
  private void onAdDismissed() {
    this.finish();
    overridePendingTransition(0, 0);
    AdxAdInterstitialSDK.getInstance().onAdDismissed(mAdInfo, mBlockId);
  }

  private void onAdClick() {
    AdxAdInterstitialSDK.getInstance().onAdClicked(mAdInfo, mBlockId);
  }

  private void onAdPresent() {
    AdxAdInterstitialSDK.getInstance().onAdPresent(mAdInfo, mBlockId);
  }

  /**
   * Finishes before notifying; the block id passed on can be null when the intent lacked it.
   */
  private void onAdFailed(ValretixAdsError errorCode, String errorMsg) {
    this.finish();
    AdxAdInterstitialSDK.getInstance()
        .onAdFailure(mBlockId, errorCode, errorMsg);
  }

  private void initData() {
  }

  /**
   * The back press is swallowed without calling super, so the back key never closes the
   * interstitial; the close button, a click or a failure must end it.
   */
  @Override
  public void onBackPressed() {
  }
}
