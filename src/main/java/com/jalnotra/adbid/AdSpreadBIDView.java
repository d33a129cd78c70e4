/*
 * Shows a full-screen splash ad and runs its timeline from the ad request to its close. The
 * constructor describes the device in an AdRequest, adds a placeholder layout to the host view and
 * starts a request through reqScheduler. When handleAdMessage receives message 0, it starts an
 * AdLoadTask on that scheduler. The task downloads the image or prepares the HTML, records the
 * click rectangle and posts a result to AdHandler. AdHandler runs on the main looper: it builds
 * the layout through AdViewBuilder, reports receipt and display to the listener, drives the skip
 * countdown and ends with a close message. The worker and main threads share adsBean, requestBean,
 * imageCache, clickArea, adWidth and adHeight.
 */
package com.jalnotra.adbid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdViewListener;
import com.jalnotra.mraid.MraidView;
import com.jalnotra.mraid.listener.MraidNativeFeatureListener;
import com.jalnotra.mraid.listener.MraidStateListener;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.view.AdViewBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 开屏广告
 */
public class AdSpreadBIDView extends KyAdBaseView implements View.OnTouchListener,
		MraidNativeFeatureListener, MraidStateListener {
	//Hold the values for timer countdown displaying format
	public static final int NOTIFY_COUNTER_NULL = 0;
	/**
	 * Values for spreadNotifyType. NUM ticks the skip label down every second, TEXT shows a fixed
	 * label, and CUSTOM hands container 70009 to the listener. NULL (0) posts no countdown message
	 * at all.
	 */
	public static final int NOTIFY_COUNTER_NUM = 1;
	public static final int NOTIFY_COUNTER_TEXT = 2;
	public static final int NOTIFY_COUNTER_CUSTOM = 3;

	/**
	 * Every UI change and listener callback goes through this handler, so all of them run on the
	 * main thread.
	 */
	private AdHandler handler;
	/**
	 * Must be set through setSpreadNotifyType before the ad arrives, because layoutAd and
	 * notifyAdReceived read it only once.
	 */
	private int spreadNotifyType = NOTIFY_COUNTER_NULL;
	/**
	 * Stays null when the support-library check in the constructor fails; the constructor then
	 * returns before any request is made.
	 */
	private LruCache imageCache = null;
	/**
	 * Local paths of the background and icon assets. prepareAdData fills them and layoutAd passes
	 * them to buildLayout.
	 */
	private String bgImagePath ;
	private String iconImagePath;
	
	/**
	 * Only one logo source is applied: updateAdText prefers logoResId whenever it is non-zero.
	 */
	private String logoUrl;
	private int logoResId;
	private AdRequest requestBean = null;
	private String key = null;
	/**
	 * Zone type supplied by the caller. The constructor maps 997, 998 and 996 to display types 0,
	 * 1 and 2.
	 */
	private int adType = 998;
	/**
	 * The constructor overwrites this default; loadHtml multiplies the ad's raw size by it.
	 */
	private double density = 1.5;

	private RelativeLayout rootLayout = null;
	private AdViewBuilder adBuilder = null;
	/**
	 * Clickable rectangle in view pixels, produced by scaleClickRect. When it is null, only views
	 * 70006 and 20005 accept a click.
	 */
	private Rect clickArea = null;
	private SharedPreferences prefs = null;
	/**
	 * Executes the numbered steps of the splash timeline. Each helper reads the view from the
	 * SoftReference and reloads it from msg.obj if the reference has been cleared, so the lookup
	 * relies on msg.obj holding the view.
	 */
	static final class AdHandler extends Handler {
		private SoftReference viewRef = null;
		/**
		 * Set by message 2. Once set, message 1 and message 4 stop rebuilding the layout, so a
		 * late load cannot redraw an ad that is already closing.
		 */
		private boolean closed = false;

		@SuppressWarnings("unchecked")
		public AdHandler(AdSpreadBIDView overlay) {
			// Binding to the main looper lets the worker tasks post here while view work still
			// runs on the UI thread.
			super(Looper.getMainLooper());
			viewRef = new SoftReference(overlay);
		}

		@SuppressWarnings("unchecked")
		private View findAdView(int iViewId, Message msg) {
			try {
				if (viewRef.get() == null) {
					viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
				}
				// Any failure, including a null rootLayout after destroy, is printed and turns
				// into a null return.
				return ((AdSpreadBIDView) viewRef.get()).rootLayout
						.findViewById(iViewId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		private void layoutAd(String text, int width, int height, Message msg) {
			try {
				if (viewRef.get() == null) {
					viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
				}
				AdSpreadBIDView adView = ((AdSpreadBIDView) viewRef.get());

				adView.adBuilder.bindAd(adView.adsBean,
						adView.requestBean, adView);
				adView.adBuilder.buildLayout(
						adView.rootLayout,
						adView.getContext(),
						adView.getAdLayoutType(adView.adsBean.getDisplayStyle(),
								height, text.length() > 0 ? 1 : 0), width,
						height, adView.spreadNotifyType, 
						adView.adsBean.getLogoMode()==1 
						&&(adView.logoUrl != null || adView.logoResId != 0) ,
						adView.adsBean.getAdType(),
						adView.bgImagePath, adView.iconImagePath,adView, adView);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		private void updateAdText(String text, Message msg) {
			try {
				if (viewRef.get() == null) {
					viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
				}
				AdSpreadBIDView adView = ((AdSpreadBIDView) viewRef.get());
				// 70005: text view, 70006: its layout
				TextView txtView = (TextView) adView.rootLayout
						.findViewById(70005);
				try {
					if (viewRef.get() == null) {
						viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
					}
					adView = ((AdSpreadBIDView) viewRef.get());
					// The text is applied only when the bar is shown and the text is not blank.
					// Otherwise the bar is hidden when getAdText returns empty, and shown when it
					// does not.
					if (txtView != null && txtView.isShown() && text != null
							&& text.trim().length() > 0) {
						txtView.setText(text);
						// Custom colours are used only when both strings are non-empty.
						// Color.parseColor throws IllegalArgumentException on a malformed value,
						// and that exception is caught here. Without custom colours the bar falls
						// back to grey with black text.
						if (adView.adsBean.getTextColor() != null
								&& adView.adsBean.getBackgroundColor() != null
								&& !adView.adsBean.getBackgroundColor().equals("")
								&& !adView.adsBean.getTextColor().equals("")) {
							try {
								txtView.setTextColor(Color
										.parseColor(adView.adsBean.getTextColor()));
								if (adView.rootLayout
										.findViewById(70006) != null)
									adView.rootLayout
											.findViewById(
													70006)
											.setBackgroundColor(
													Color.parseColor(adView.adsBean
															.getBackgroundColor()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (adView.rootLayout
									.findViewById(70006) != null)
								adView.rootLayout
										.findViewById(70006)
										.setBackgroundColor(
												Color.parseColor("#dadada"));
							txtView.setTextColor(Color.BLACK);
						}

					} else {
						if (adView.rootLayout
								.findViewById(70006) != null) {

							if (TextUtils.isEmpty(adView.getAdText(adView.adsBean)))
								adView.rootLayout
										.findViewById(
												70006)
										.setVisibility(View.GONE);
							else
								adView.rootLayout
										.findViewById(
												70006)
										.setVisibility(View.VISIBLE);

						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					if (viewRef.get() == null) {
						viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
					}
					adView = ((AdSpreadBIDView) viewRef.get());
					// Logo mode 2 hides view 70004 once a custom logo exists. Other modes draw the
					// logo into view 70002, using the resource id in preference to the URL.
					if(adView.adsBean.getLogoMode()==2){
						if (adView.rootLayout
								.findViewById(70004) != null)
							if((adView.logoUrl != null || adView.logoResId != 0))
								adView.rootLayout
										.findViewById(
												70004)
										.setVisibility(View.GONE);
					}else{
					
					if (adView.rootLayout
							.findViewById(70002) != null)
						if((adView.logoUrl != null || adView.logoResId != 0))
							{
								if (adView.logoResId != 0)
									((AdSpreadBIDView) viewRef.get())
										.setLogo(adView.logoResId);
								else
									((AdSpreadBIDView) viewRef.get())
										.setLogo(adView.logoUrl);
							}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Cancels the fallback message 3 that message 0 queued, together with any pending
				// close. The full display period therefore counts from this point.
				removeMessages(3);
				removeMessages(2);
				Message msgNotifyCustom = new Message();
				msgNotifyCustom.what = 3;
				// arg1 carries the notify type forward. Case 3 copies it into message 8, which
				// makes the skip label visible only for type 1 or 2.
				msgNotifyCustom.arg1 = adView.spreadNotifyType;
				sendMessageDelayed(msgNotifyCustom, adView.adsBean.getDisplaySeconds() * 1000l);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		private void notifyAdReceived(Message msg) {
			try {
				if (viewRef.get() == null) {
					viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
				}
				AdSpreadBIDView adView = ((AdSpreadBIDView) viewRef.get());

				// Total seconds shown on the countdown. For example, display 3 plus countdown 2
				// gives 5, which message 5 counts down as "5s", "4s" and so on.
				int waitSeconds = adView.adsBean.getDisplaySeconds()+adView.adsBean.getCountdownSeconds();
				switch (adView.spreadNotifyType) {
				case AdSpreadBIDView.NOTIFY_COUNTER_NUM:
				case AdSpreadBIDView.NOTIFY_COUNTER_TEXT:
				case AdSpreadBIDView.NOTIFY_COUNTER_CUSTOM:
					Message notifyMsg = new Message();
					notifyMsg.what = 5;
					notifyMsg.arg1 = waitSeconds;
					notifyMsg.arg2 = adView.spreadNotifyType;
					sendMessage(notifyMsg);
					break;
				}

				// 70008: skip text view
				TextView skipText = ((TextView) adView.rootLayout
						.findViewById(70008));
				if (skipText != null) {
					int[] metrics = AdNetworkUtil
							.getScreenSize(skipText.getContext(), true);
					int color = Color.parseColor("#bb404040");
					// Each of the eight values (x and y for four corners) is screen width / 36 in
					// integer arithmetic. For example, 1080 / 36 gives 30 px.
					float[] radius = { metrics[0] / 36, metrics[0] / 36,
										metrics[0] / 36, metrics[0] / 36,
										metrics[0] / 36, metrics[0] / 36,
										metrics[0] / 36, metrics[0] / 36 };
					GradientDrawable bgDrawable = new GradientDrawable();
					bgDrawable.setColor(color);
					bgDrawable.setCornerRadii(radius);
					skipText.setBackgroundDrawable(bgDrawable);
				}
				if (adView.onAdSpreadListener != null) {

					adView.onAdSpreadListener
							.onAdRecieved(adView);

				}
				
				if (adView.spreadAdListener != null) {
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		private void notifyAdDisplayed(Message msg) {
			try {
				if (viewRef.get() == null) {
					viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
				}
				AdSpreadBIDView adView = ((AdSpreadBIDView) viewRef.get());
				if (adView.onAdSpreadListener != null) {

					adView.onAdSpreadListener
							.onAdDisplayed(adView);

				}
				if (adView.spreadAdListener != null) {
				}
				
				// The impression is reported after the listener's onAdDisplayed callback.
				KyAdBaseView.reportImpression(adView.adsBean,adView.adSetting,adView.requestBean, true);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (viewRef.get() == null) {
				viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
			}
			AdSpreadBIDView adView = ((AdSpreadBIDView) viewRef.get());
			switch (msg.what) {
			// Fallback timer: message 3 is posted after 3 s with arg2 -1 and arg1 0, so the close
			// sequence still starts even if no ad is ever laid out. Because arg1 is 0, the skip
			// label stays hidden.
			case 0:
				Message delayMsg = new Message();
				delayMsg.what = 3;
				delayMsg.arg2 = -1;
				sendMessageDelayed(delayMsg, 3000l);

				break;
			// The image ad is ready. The bitmap is read from imageCache under the ad id, which is
			// the key AdLoadTask stored it under. Type 2 draws the bitmap as the background of
			// 70010; other types put it into 70001.
			case 1: {

				if (closed)
					break;
				Bitmap bitmap = (Bitmap) adView.imageCache
						.get(adView.adsBean
								.getAdId());
				String text = null;

				if (bitmap != null) {
					text = adView.getAdText(adView.adsBean);
					layoutAd(text, bitmap.getWidth(), bitmap.getHeight(), msg);
					ImageView skipLogoImageView = (ImageView) findAdView(
							70010, msg);
					ImageView adImageView = (ImageView) findAdView(
							70001, msg);
					if(adView.adsBean.getAdType()==2){
						if(skipLogoImageView!=null)
						{
							BitmapDrawable  bd = new BitmapDrawable(adView.getResources(), bitmap);
							skipLogoImageView.setBackgroundDrawable(bd);
						}
					}else
					if (adImageView != null)
					{
							adImageView
							.setImageBitmap(bitmap);
						
					}
					
					notifyAdReceived(msg);

					// For non-CPM settlement, display is reported as soon as any ad view is
					// visible. CPM waits for message 3.
					if (spreadSettleType != SpreadSettleType.CPM) { // non-cpm
						if ((adImageView != null && adImageView.isShown())
								|| (skipLogoImageView != null && skipLogoImageView
										.isShown())
								|| (findAdView(
										70007, msg) != null && findAdView(
										70007, msg)
										.isShown())) {
							notifyAdDisplayed(msg);
						}
					}

				}
				// Runs even when no bitmap was found. In that case text is null, which takes the
				// branch that sets the bar's visibility.
				updateAdText(text, msg);
			}
				break;
			// The display period has ended. Message 8 (show skip) is posted unless displaySeconds
			// is non-zero and countdownSeconds is zero. Close (message 2) is then scheduled
			// countdownSeconds × 1000 ms later, or after 1 ms when no ad bean exists.
			case 3:
				try {
					Message reqMsg = new Message();
					reqMsg.copyFrom(msg);
					reqMsg.what = 8;
					if(adView.adsBean != null && adView.adsBean.getDisplaySeconds()!=0 && adView.adsBean.getCountdownSeconds()==0){
						
					}
					else
						sendMessage(reqMsg);
					int defaultType = msg.arg2;

					sendEmptyMessageDelayed(2,
							adView.adsBean == null ? 1l : adView.adsBean.getCountdownSeconds()
									* 1000l);
					
					// CPM settlement reports display here, at the end of the display period, and
					// only if an ad view is still visible.
					if (spreadSettleType == SpreadSettleType.CPM) {
						if ((findAdView(
								70001, msg) != null &&
								findAdView(
										70001, msg)
										.isShown())
										
										||
										(findAdView(
												70010, msg) != null &&
												findAdView(
														70010, msg)
														.isShown())
														||
										(findAdView(
												70007, msg) != null &&
												findAdView(
														70007, msg)
														.isShown())) {
							
							notifyAdDisplayed(msg);
							
						}
					}
				} catch (Exception ex) {

				}
				break;
			// HTML ad. The height is scaled from the raw aspect ratio to the screen width in
			// integer arithmetic. For example, width 1080 with raw 320×50 gives 1080 × 50 / 320 =
			// 168.
			case 4: {

				if (closed)
					break;
				String adText = adView.getAdText(adView.adsBean);
				layoutAd(adText, adView.screenWidth,
						adView.screenWidth * adView.adsBean.getRawHeight() / adView.adsBean.getRawWidth(), msg);
				WebView rich = (WebView) findAdView(70007, msg);
				MraidView mraidView = (MraidView) findAdView(20007, msg);
				if (rich != null) {
					// The MraidView 20007 is configured whenever the rich view 70007 exists, so
					// the layout must provide both views together.
					mraidView.setAdInfo(adView.getContext(), adView.adsBean);
					mraidView.setAdWebClient(new SpreadWebViewClient(this, adView.getContext(), adView.adsBean,
							adView.adSetting, adView.requestBean, adView));
					// A null encoding is passed because the charset is given inside the MIME type.
					rich.loadData(adView.adsBean.getHtml(), "text/html; charset=UTF-8", null);
					notifyAdReceived(msg);
					if (spreadSettleType != SpreadSettleType.CPM && findAdView(70007, msg) != null
							&& findAdView(70007, msg).isShown()) {
						notifyAdDisplayed(msg);
					}
				}
				updateAdText(adText, msg);
			}
				break;
			// A countdown tick. NUM re-posts itself every 1000 ms with arg1 decreased by one: 5
			// shows "5s", 4 shows "4s", down to "1s". The message with arg1 0 changes nothing and
			// ends the chain.
			case 5: {

				TextView skipText = ((TextView) findAdView(
						70008, msg));
				switch (msg.arg2) {
				case NOTIFY_COUNTER_NUM:
					if (msg.arg1 > 0) {
						if (skipText != null) {
							skipText.setText(msg.arg1 + "s 跳过");
						}
						
						Message notifyMsg = new Message();
						notifyMsg.what = 5;
						notifyMsg.arg2 = NOTIFY_COUNTER_NUM;
						notifyMsg.arg1 = msg.arg1 - 1;
						sendMessageDelayed(notifyMsg, 1000l);

					} 
					break;
				case NOTIFY_COUNTER_TEXT:
					if (skipText != null) {
						skipText.setText("跳过");
					}
					break;
				case NOTIFY_COUNTER_CUSTOM:
					try {
						if (viewRef.get() == null) {
							viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
						}
						adView = ((AdSpreadBIDView) viewRef.get());
						if (adView.spreadAdListener != null) {
						}
						if (adView.onAdSpreadListener != null) {

							adView.onAdSpreadListener
									.onAdNotifyCustomCallback(((RelativeLayout) adView.rootLayout
											.findViewById(70009)),
											adView.adsBean.getDisplaySeconds(),adView.adsBean.getCountdownSeconds());

						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				}

			}
				break;

			// Automatic close. The listener hears onAdSpreadPrepareClosed, and then both listener
			// fields are cleared, so later events reach no callback.
			case 2: {

				closed = true;
				removeMessages(3);

				try {
					if (viewRef.get() == null) {
						viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
					}
					adView = ((AdSpreadBIDView) viewRef.get());
					if (adView.onAdSpreadListener != null) {

						adView.onAdSpreadListener
								.onAdSpreadPrepareClosed();

					}
					if (adView.spreadAdListener != null) {
					}
					adView.onAdSpreadListener = null;
					adView.spreadAdListener = null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
				break;

			// Failure. The code in arg1 is appended to the message: 1 for an unsupported ad type,
			// 2 for a failed image, 3 from handleAdMessage case 1. loadHtml sends arg1 0, which
			// gives "failed0".
			case -1:
				removeMessages(3);
				removeMessages(2);
				String errorMsg = "failed" + msg.arg1;
				try {
					if (viewRef.get() == null) {
						viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
					}
					adView = ((AdSpreadBIDView) viewRef.get());
					if (adView.spreadAdListener != null) {
					}
					if (adView.onAdSpreadListener != null) {

						adView.onAdSpreadListener
								.onAdRecieveFailed(((AdSpreadBIDView) viewRef
										.get()), errorMsg);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				break;

			// Posted by handleAdClick when the report type is 1.
			case 7:
				notifyAdDisplayed(msg);
				break;
			// Shows the skip label only for notify types 1 and 2. The view becomes the touch
			// listener, so ACTION_UP on 70008 posts message 6.
			case 8: {
				TextView skipText = ((TextView) findAdView(70008, msg));
				if ((msg.arg1 == 2 || msg.arg1 == 1) && skipText != null) {
					skipText.setOnTouchListener((View.OnTouchListener) viewRef.get());
					skipText.setVisibility(View.VISIBLE);
				}
			}
				break;
			// Closed by the user. The WebView's onPause is invoked through reflection, then the
			// view is detached and destroyed, the pending close timers are cancelled and the
			// listeners are dropped.
			case 6:
				try {
					if (viewRef.get() == null) {
						viewRef = new SoftReference((AdSpreadBIDView) msg.obj);
					}
					adView = ((AdSpreadBIDView) viewRef.get());

					WebView rich = (WebView) adView.rootLayout
							.findViewById(70007);
					if (rich != null) {
						try {
							rich.getClass().getMethod("onPause")
									.invoke(rich, (Object[]) null);
							((ViewGroup) rich.getParent()).removeView(rich);
							rich.removeAllViews();
							rich.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					removeMessages(3);
					removeMessages(2);
					if (adView.onAdSpreadListener != null) {
						adView.onAdSpreadListener
								.onAdClosedByUser();

					}
					if (adView.spreadAdListener != null) {
					}
					adView.onAdSpreadListener = null;
					adView.spreadAdListener = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}


	}

	/**
	 * init the ad parameter
	 * 
	 * @param context
	 * @param adKey
	 * @param rootView
	 * @param adType
	 * 			997, 998 or 996
	 */
	public AdSpreadBIDView(final Context context, final String adKey,
			final View rootView, final int adType) {

		super(context);
		handler = new AdHandler(this);
		step = 4;
		calcAdSize();

		this.key = adKey;
		this.adType = adType;
		// getDensity receives getContext() cast to Activity, so the context passed in must be an
		// Activity.
		this.density = AdNetworkUtil
				.getDensity((Activity) getContext());
		String url = getConfigUrl(this.adType);

		int zoneType = this.adType;

		int[] metrics = AdNetworkUtil
				.getScreenSize(getContext(), false);
		long reqTime = System.currentTimeMillis() / 1000L;
		String[] lati_longi = AdNetworkUtil.getLocation(getContext());

		requestBean = new AdRequest();
		requestBean.setAppId(this.key);
		requestBean.setAdCount(1);					
		requestBean.setAdType(4);			
		requestBean.setOsType(0);					
		requestBean.setClientType(0);
		requestBean.setSdkVersion(AdNetworkUtil.SDK_VERSION);							
		requestBean.setAppName(AdNetworkUtil.getAppName(getContext()));
		requestBean.setPackageName(getContext().getPackageName());						
		requestBean.setAppVersion(AdNetworkUtil.getAppVersion(getContext()));					
		requestBean.setDeviceId(AdNetworkUtil.getDeviceId(getContext()));						
		requestBean.setRequestTime(String.valueOf(reqTime));							
		// Any other zone type leaves the display type unset on the request.
		if (zoneType == 997)
			requestBean.setDisplayType(0);					
		else if (zoneType == 998)
			requestBean.setDisplayType(1);					
		else if (zoneType == 996)
			requestBean.setDisplayType(2);					
		requestBean.setOsVersion(AdNetworkUtil.getOsVersion());		
		requestBean.setDeviceModel(AdNetworkUtil.getDeviceModel());		
		requestBean.setSource(27);						
		requestBean.setUuid(AdNetworkUtil.getUuid(getContext())); 		
		requestBean.setNetworkType(AdNetworkUtil.getNetworkType(getContext()));		
		if (lati_longi != null) {
			// The one-argument URLEncoder.encode uses the platform default charset.
			requestBean.setLatitude(URLEncoder.encode(lati_longi[0]));	
			requestBean.setLongitude(URLEncoder.encode(lati_longi[1]));	
		} else {
			requestBean.setLatitude("");								
			requestBean.setLongitude("");								
		}
		requestBean.setOrientation(0); 									
		requestBean.setAdWidth(this.adWidth);							
		requestBean.setAdHeight(this.adHeight);							
		// Division happens before multiplication, so the height is three quarters of the screen
		// height. For example, 1080x1920 gives "1080x" + 1920/4*3 = "1080x1440".
		requestBean.setAdSize(metrics[0] + "x" + metrics[1] / 4 * 3);		
		// The token is computed at this point, so the screen, window and later fields set below
		// are not yet on the bean when it is made.
		requestBean.setToken(KyAdBaseView.makeBIDMd5Token(requestBean));
		requestBean.setScreenSize(metrics[0] + "x" + metrics[1]);			
		int[] winSize = AdNetworkUtil.getWindowSize(getContext());
		if (winSize != null) {
			requestBean.setWindowWidth("" + winSize[0]);						
			requestBean.setWindowHeight("" + winSize[1]);						
		}
		requestBean.setOperator(AdNetworkUtil.getOperator(getContext()));			
		requestBean
				.setUserAgent(AdNetworkUtil.USER_AGENT);	
		requestBean.setAdvertisingId(AdNetworkUtil.getAdvertisingId() == null ? ""
				: AdNetworkUtil.getAdvertisingId());	
		requestBean.setDensity(AdNetworkUtil
				.getDensity((Activity) getContext()));					
		requestBean.setHtmlSupport(isSupportHtml);			
		requestBean.setLanguage(AdNetworkUtil.getLanguage());		
		requestBean.setMacAddress(AdNetworkUtil.getMacAddress(getContext()));			
		requestBean.setAndroidId(AdNetworkUtil.getAndroidId(getContext()));			
		requestBean.setBatteryLevel(batteryLevel);	
		rootLayout = new RelativeLayout(context);

		adBuilder = new AdViewBuilder(getContext());
		// Adds a zero-sized placeholder layout to the host at once. rootView must be a ViewGroup.
		View tmpView = adBuilder.buildLayout(rootLayout, getContext(),0, 0,
				0, 0, true, 0,"","",this, this);
		((ViewGroup) rootView).addView(tmpView);
		// Starts the 3-second fallback timer handled by case 0.
		handler.sendEmptyMessage(0);
		try {
			// If either support class is missing, a toast is shown and the constructor returns. In
			// that case the cache, the prefs and the ad request are never set up.
			Class<?> cacheClass = Class.forName("android.support.v4.util.LruCache");
			if (cacheClass != null) {
				cacheClass = Class.forName("android.support.v4.app.NotificationCompat");
		
			}
		} catch (ClassNotFoundException e) {
		
			e.printStackTrace();
			Toast.makeText(getContext(), "请添加最新版的android-support-v4 或 v13.jar",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The cache gets a quarter of the maximum heap. sizeOf charges w*h*7/4 per bitmap, so
		// 1080×1440 costs 1,555,200 × 7 / 4 = 2,721,600.
		int maxMem = (int) Runtime.getRuntime().maxMemory();
		imageCache = new LruCache<String, Bitmap>(maxMem / 4) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getWidth() * value.getHeight() * 7 / 4;
			}
		};
		prefs = MraidView.MessageHelper.getPreferences(getContext(), "sp_spread_info");
		// The cache time is stored in seconds. A missing value reads as 0, which makes the
		// difference large and forces a network request.
		final long cacheTime = prefs.getLong("sp_cacheTime", 0);
		long nowTime = System.currentTimeMillis() / 1000L;
		final long cacheSeconds = nowTime - cacheTime;
		// If more than 5 s have passed since the stored cache time, a full query string is built
		// and sent to the config URL. Otherwise the cached data string from sp_spread_info is
		// reused.
		if (cacheSeconds > 5l)
		{
			reqScheduler.execute(new KyAdBaseView.AdRequestTask("bi=" + requestBean.getBundleId()
					+ "&an=" + URLEncoder.encode(requestBean.getAppName()) + "&aid=" + requestBean.getAppId()
					+ "&sv=" + requestBean.getSdkVersion() + "&cv=" + requestBean.getClientVersion()
					+ "&sy=" + requestBean.getOsType() + "&st=" + requestBean.getAdType()
					+ "&as=" + requestBean.getAdSize() + "&ac=" + requestBean.getAdCount()
					+ "&tm=" + requestBean.getRequestTime() + "&se=" + requestBean.getScreenSize()
					+ "&ti=" + URLEncoder.encode(requestBean.getTerminalInfo()) + "&ud=" + requestBean.getUuid()
					+ "&to=" + requestBean.getToken() + "&ro=" + requestBean.getRotation()
					+ "&re=" + requestBean.getResolution() + "&dt=" + requestBean.getDeviceType()
					+ "&db=" + requestBean.getDeviceBrand() + "&lat=" + requestBean.getLatitude()
					+ "&lon=" + requestBean.getLongitude() + "&nt=" + requestBean.getNetworkType()
					+ "&src=" + requestBean.getSource() + "&du=" + requestBean.getDuration()
					+ "&gd=" + requestBean.getGender() + "&ua=" + URLEncoder.encode(requestBean.getUserAgent())
					+ "&andid=" + requestBean.getAndroidId() + "&html5=" + requestBean.getHtmlSupport()
					+ "&deny=" + requestBean.getDeny() + "&blac=" + requestBean.getBlacklist()
					+ "&cid=" + requestBean.getChannelId() + "&ov=" + requestBean.getOsVersion()
					+ "&mc=" + requestBean.getMac() + "&av=" + requestBean.getAppVersion()
					+ "&bty=" + requestBean.getBatteryLevel(), url, 4));

		} else {
			reqScheduler.execute(new KyAdBaseView.AdRequestTask(
					prefs.getString("sp_cacheData", null), 4));
		}

	}
	
	public AdSpreadBIDView(final Context context, final String adKey,
			final View rootView) {
		this(context,adKey,rootView,998);
	}
	
	@Override
	protected final boolean prepareAdData(Object o) {
		AdBean adBean = (AdBean) o;
		if(adBean==null)
			return false ;
		if (!TextUtils.isEmpty(adBean.getBackgroundImageUrl()))
				bgImagePath = (String) AdNetworkUtil
					.downloadAsset(getContext(),adBean.getBackgroundImageUrl(), 1);
		if (!TextUtils.isEmpty(adBean.getIconUrl()))
			iconImagePath = (String) AdNetworkUtil
                .downloadAsset( getContext(),adBean.getIconUrl(), 1);
		return true;

	}

	@Override
	protected final boolean hasAdContent(Object adObj) {
		if ((adsBean.getAdType() != 2 || adsBean.getLogoImageUrl() == null
				|| adsBean.getLogoImageUrl().trim().equals(""))
				&& (adsBean.getImageUrls() == null || adsBean.getImageUrls().trim().equals("")))
			return false;
		if (adsBean.getImageUrls() != null)
			Log.i("api", adsBean.getImageUrls().trim());
		return true;
	}

	/**
	 * Keeps a disk cache in the sp_bitmap_local prefs, mapping each URL to a file path. A file is
	 * downloaded only when the stored path is missing or gone, and the path is stored only after
	 * the file decodes. Landscape bitmaps are then scaled to cover a target of screen width by
	 * screen height minus a quarter of the width.
	 */
	private Bitmap loadBitmap(String url, boolean isLandscape) {

		try {
			int[] metrics = AdNetworkUtil
					.getScreenSize(getContext(), true);
			if (url == null)
				return null;
			Bitmap bitmap = null;
			int targetWidth = 0;
			int targetHeight = 0;

			targetWidth = metrics[0];
			targetHeight = metrics[1] - metrics[0]/4;

			SharedPreferences pref = getContext()
					.getSharedPreferences("sp_bitmap_local",
							Context.MODE_PRIVATE);
			String filename = pref.getString(url, null);
			if (filename != null && new File(filename).exists()) {
				bitmap = BitmapFactory.decodeFile(filename);
			} else {
				filename = (String) AdNetworkUtil
						.downloadAsset(getContext(),url, 1);
				bitmap = BitmapFactory.decodeFile(filename);

				if (bitmap != null) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(url, filename);
					editor.commit();
				}
			}
			if (bitmap == null) {
				AdNetworkUtil
				.logInfo("CREATE_BITMAP_FAILED");
				return null;
			}
			if (isLandscape) {

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				float scaleWidth = (float) targetWidth / (float) width;

				// The larger factor wins, so the bitmap covers the target area. For example, with
				// a 1080×1650 target and a 720×1280 bitmap, the width factor 1.5 beats the height
				// factor 1.289, giving 1080×1920.
				float scaleHeight = (float) (targetHeight) / (float) height;
				float scale = 0;
				if (scaleHeight > scaleWidth)
					scale = scaleHeight;
				else
					scale = scaleWidth;
				// Both axes end up with the same factor, so the aspect ratio is kept.
				scaleWidth = scale * width / width;
				scaleHeight = scale * height / height;

				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
			}
			return bitmap;
		}catch (Exception e) {
				e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * The click rectangle is given in thousandths of the frame. For example, frame 1080×900 with
	 * click (0,500,1000,1000) gives (0,450,1080,900). Returns null if either rectangle is null,
	 * which also clears any earlier click area.
	 */
	private static Rect scaleClickRect(Rect displayRect, Rect clickRect) {
		if (displayRect == null || clickRect == null)
			return null;
		Rect scaledRect = new Rect(clickRect.left * displayRect.right / 1000,
				clickRect.top * displayRect.bottom / 1000,
				clickRect.right * displayRect.right / 1000,
				clickRect.bottom * displayRect.bottom / 1000);

		return scaledRect;
	}

	/**
	 * Runs on the worker thread. It sizes the ad as raw size × density, so 320×50 at 3.0 becomes
	 * 960×150, and posts message 4. Empty HTML posts -1 with arg1 0.
	 */
	private static void loadHtml(AdSpreadBIDView outer) {
		String html = outer.adsBean.getHtml();
		Message returnMessage = new Message();
		int what;
		if (html != null && html.length() > 0) {
			what = 4;
			Rect frame = null;
			try {
				Double height = outer.adsBean.getRawHeight() * outer.density;
				Double width = outer.adsBean.getRawWidth() * outer.density;
				outer.adWidth = width.intValue();
				outer.adHeight = height.intValue();
				outer.adsBean.setAdWidth(width.intValue());
				outer.adsBean.setAdHeight(height.intValue());
				frame = new Rect(0, 0, width.intValue(), height.intValue());
				if (outer.adsBean.getClickRect() != null) {
					// The expected form is "(l,t,r,b)": the brackets are removed and the rest is
					// split on commas. Only four parts are used, and a parse error clears
					// clickArea.
					String clickRect[] = outer.adsBean.getClickRect()
							.replace("(", "").replace(")", "").split(",");
					if (clickRect.length == 4)
						outer.clickArea = AdNetworkUtil.makeRect(
								Integer.valueOf(clickRect[0].trim()).intValue(),
								Integer.valueOf(clickRect[1].trim()).intValue(),
								Integer.valueOf(clickRect[2].trim()).intValue(),
								Integer.valueOf(clickRect[3].trim()).intValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
				outer.clickArea = null;
			}
			outer.clickArea = scaleClickRect(frame, outer.clickArea);
		} else {
			what = -1;
		}
		returnMessage.what = what;
		returnMessage.obj = outer;
		outer.handler.sendMessage(returnMessage);
	}

	/**
	 * Puts the bitmap into the cache under key and sizes the ad. A landscape ad uses the bitmap
	 * size; a portrait ad uses the screen width by 5/6 of it, for example 1080×900. A missing
	 * bitmap posts failure code 2.
	 */
	private static void loadImage(AdSpreadBIDView outer, String url, String key, boolean isLandscape) {
		int[] metrics =
				AdNetworkUtil.getScreenSize(outer.getContext(), true);
		Message returnMessage = new Message();
		Bitmap bitmap = null;
		if (url != null) {
			bitmap = outer.loadBitmap(url, isLandscape);
		}
		if (bitmap != null) {
			outer.imageCache.put(key, bitmap);
			Rect frame;
			if (isLandscape)
				frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			else
				frame = new Rect(0, 0, metrics[0], metrics[0] * 5 / 6);

			outer.adWidth = bitmap.getWidth();
			outer.adHeight = bitmap.getHeight();
			if (isLandscape) {
				outer.requestBean.setAdWidth(outer.adWidth);
				outer.requestBean.setAdHeight(outer.adHeight);
				outer.adsBean.setAdWidth(outer.adWidth);
				outer.adsBean.setAdHeight(outer.adHeight);

			} else {
				outer.requestBean.setAdWidth(metrics[0]);
				outer.requestBean.setAdHeight(metrics[0] * 5 / 6);
				outer.adsBean.setAdWidth(metrics[0]);
				outer.adsBean.setAdHeight(metrics[0] * 5 / 6);

			}
			try {
				if (outer.adsBean.getClickRect() != null) {
					String clickRect[] = outer.adsBean.getClickRect()
							.replace("(", "").replace(")", "").split(",");
					if (clickRect.length == 4)
						outer.clickArea = AdNetworkUtil.makeRect(
								Integer.valueOf(clickRect[0].trim()).intValue(),
								Integer.valueOf(clickRect[1].trim()).intValue(),
								Integer.valueOf(clickRect[2].trim()).intValue(),
								Integer.valueOf(clickRect[3].trim()).intValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
				outer.clickArea = null;
			}
			outer.clickArea = scaleClickRect(frame, outer.clickArea);

			returnMessage.what = 1;
			returnMessage.obj = outer;
		} else {
			returnMessage.what = -1;
			returnMessage.obj = outer;
			returnMessage.arg1 = 2;
		}

		outer.handler.sendMessage(returnMessage);
	}

	@Override
	protected final void handleAdMessage(Message msg) {
		switch (msg.what) {
		
		case 0: {
		
			int zoneType = adsBean.getAdType();
			if (zoneType != 2 && zoneType != 4 && zoneType != 5)
			{
				Message notifyMSG = new Message();
				int errorType = 1;
				notifyMSG.what = -1;
				notifyMSG.obj = this;
				notifyMSG.arg1 = errorType;
				handler.sendMessage(notifyMSG);
			} else {
				reqScheduler.execute(new AdSpreadBIDView.AdLoadTask(adsBean.getAdId()));
			}
		}
			break;
		case 1: {
			try {
				if (msg.obj == null)
					msg.obj = "";
				Object reported = msg.obj;

			} catch (Exception e) {

			} finally {
				// The finally block makes sure the failure is posted even if the try block throws.
				Message notifyMSG = new Message();
				int errorType = 3;
				notifyMSG.what = -1;
				notifyMSG.obj = this;
				notifyMSG.arg1 = errorType;
				handler.sendMessage(notifyMSG);
			}

		}
			break;
		}
	}

	@Override
	protected final void handleAdClick(MotionEvent event, int acX, int acY,final String clickRedirectedUrl) {
		reportClick(event, acX, acY, requestBean,adsBean,adSetting);


		clickEvent(getContext(), adsBean, clickRedirectedUrl);
		
		if(adsBean.getReportType()==1)
		{
			Message viewMsg = new Message();
			viewMsg.what=7;
			viewMsg.obj= this;
			handler.sendMessage(viewMsg);
		}
		
		if(spreadAdListener!=null){
		}
		if(onAdSpreadListener!=null)
		{
			onAdSpreadListener.onAdClicked(this);
		}

		if(adsBean.getReportType()!=2)
		{
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(3);
		handler.removeMessages(2);
		}

		
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		switch (me.getAction()) {
		// Returning true on DOWN keeps this view receiving the matching UP event.
		case MotionEvent.ACTION_DOWN: {
			adsBean.setDownX((int) me.getX());
			adsBean.setDownY((int) me.getY());

			return true;
		}
		case MotionEvent.ACTION_UP:
			// 70008: skip text view
			if (v.getId() == 70008) {
				Message msgCancel = new Message();
				msgCancel.what = 6;
				msgCancel.obj = this;
				handler.sendMessage(msgCancel);
			} else {
				adsBean.setUpX((int) me.getX());
				adsBean.setUpY((int) me.getY());
				// A click counts when the UP point is inside clickArea, or when the touched view
				// is 70006 or 20005, whatever the coordinates.
				if ((clickArea != null && clickArea.contains(
								(int) me.getX(), (int) me.getY()))
								|| v.getId() == 70006 || v
								.getId() == 20005) {

					if (prepareAdData(adsBean)) {
					if (v.getId() == 70006) {
						// For the text bar, the event is moved to (-999, -999) and the click area
						// is reported as full ad width by a quarter of the ad height.
						me.setLocation(-999.0f, -999.0f);
						adsBean.setClickAreaWidth(adsBean.getAdWidth());
						adsBean.setClickAreaHeight(adsBean.getAdHeight() / 4);
					}
					
					// Confirm mode 1 routes the click through a confirmation dialog instead of
					// handling it at once.
					if(adSetting.getConfirmMode()==1)
						createConfirmDialog(getContext(), adsBean,null,true);
					else
					handleAdClick(me, adsBean.getUpX(), adsBean.getUpY(),null);
					}
				}
			}
			// UP returns false; all other actions except DOWN return true.
			return false;
		default:
			return true;
		}
	}

	@Override
	public void mraidNativeFeatureOpenBrowser(String url) {
		// The browser and download features take the same path through openClickUrl.
		openClickUrl(url,adsBean,requestBean,adSetting);
	}

	@Override
	public void mraidNativeFeatureDownload(String url) {
		openClickUrl(url,adsBean,requestBean,adSetting);
	}

	@Override
	public void mraidNativeFeatureCallTel(String url) {
		Intent dialIntent = new Intent();
		dialIntent.setAction(Intent.ACTION_DIAL);
		// The tel: URL from the creative is passed as-is to the dialer intent.
		dialIntent.setData(Uri.parse(url));
		getContext().startActivity(dialIntent);
	}

	public void mraidNativeFeatureStorePicture(String url) {

	}

	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
	}

	@Override
	public void mraidNativeFeatureSendSms(String url) {
		AdNetworkUtil.sendSms(getContext(), url);
	}

	@Override
	public void mraidViewLoaded(MraidView view) {

	}

	@Override
	public void mraidViewExpand(MraidView view) {

	}

	public void mraidViewClose(MraidView view) {

	}

	public boolean mraidViewResize(MraidView view, int width, int height,
			int offsetX, int offsetY) {
		return false;
	}

	public void mraidNativeFeatureOpenDeeplink(String url) {
		// Only mraid URLs are handled. The prefix is removed, the rest is URL-decoded and split on
		// the literal "{:d:}" marker. The second part becomes the deep link only when there are
		// exactly two parts; for example, "a{:d:}b" stores "b".
		if (url.startsWith("mraid")) {
			try {
				url = URLDecoder.decode(
						url.replace("mraid://openDeeplink?url=", ""), "UTF-8");
				String schemaUrl[] = url.split("\\{:d:\\}");
				if (schemaUrl.length == 2) {
					adsBean.setDeeplink(schemaUrl[1]);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * 开屏广告布局
	 */
	public RelativeLayout getParentLayout() {
		return rootLayout;
	}
	/**
	 * 释放 AdSpreadBIDView
	 */
	public void destroy() {
        // Tears down the views, the cache and the handler. Afterwards rootLayout and handler are
        // null, so cancelAd, setLogo and the other calls that use them no longer reach the views;
        // call destroy last.
        try {

            WebView rich = (WebView) rootLayout.findViewById(70007);
            rootLayout.removeAllViews();
            adBuilder.removeAllViews();
            if (rich != null) {
                rich.getClass().getMethod("onPause")
                        .invoke(rich, (Object[]) null);
                if (rich.getParent() != null)
                    ((ViewGroup) rich.getParent()).removeView(rich);
                rich.removeAllViews();
                rich.destroy();
            }

            rootLayout = null;
            adBuilder = null;

            imageCache.evictAll();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * 取消广告加载
	 */
	public void cancelAd() {

        try {
            // Posts message 6, so cancelling follows the same path as tapping skip.
            Message msgCancel = new Message();
            msgCancel.what = 6;
            msgCancel.obj = this;
            handler.sendMessage(msgCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	/**
	 * 设置背景色
	 */
	@Override
	public void setBackgroundColor(int arg0) {
		// Goes through setBackgroundDrawable, so the colour lands on rootLayout rather than this
		// view.
		setBackgroundDrawable(new ColorDrawable(arg0));
	}
	 /**
     * 获取logo图
     */
	public ImageView getLogoView() {
		return (ImageView) rootLayout
                .findViewById(70002);
	}
	/**
     * 设置logo图
     *
     * @param resId 图片资源
     */
	  public void setLogo(int resId) {
        // Zero is ignored. The id is stored so that updateAdText can reapply it after layoutAd
        // rebuilds the views.
        if (resId == 0) {
            return;
        }
        logoResId =  resId;
        if (getLogoView() != null)
       	 getLogoView().setImageResource(resId);
        
    }
	 /**
     * 设置logo图
     *
     * @param url 图片路径
     */
    public void setLogo(String url) {
        if (url == null) {
            return;
        }
        // Stored for the same reason as logoResId: updateAdText reapplies it after a layout
        // rebuild.
        logoUrl = url;
    	if (url != null) {
			try {
				if (getLogoView() != null)
                    getLogoView().setImageURI(Uri.parse(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
       
    }
	/**
     * 设置背景图
     */
	@Override
	public void setBackgroundDrawable(Drawable arg0) {
		// Has no effect once destroy has set rootLayout to null.
		if (getParentLayout() != null)
			getParentLayout().setBackgroundDrawable(arg0);
	}

	public void setSpreadSettleType(SpreadSettleType type) {
		// With CPM, the display report is delayed until message 3; otherwise it is sent when the
		// ad is first laid out.
		spreadSettleType = type;
	}
	
	public void setSpreadNotifyType(int type){
		spreadNotifyType = type;
	}
	@Override
	 public void setOnAdSpreadListener(OnAdViewListener l) {
		 super.setOnAdSpreadListener(l);
		}

	/**
	 * Runs on reqScheduler, away from the main thread, and chooses the loader by ad type. Type 2
	 * loads the logo image in portrait framing, type 4 loads HTML, and any other type loads the
	 * first image URL in landscape framing. key is the ad id that handler case 1 uses for its
	 * lookup.
	 */
	final class AdLoadTask implements Runnable {

		private String key = null;
		private AdSpreadBIDView outer = AdSpreadBIDView.this;

		public AdLoadTask(String key) {
			this.key = key;
		}

		@Override
		public final void run() {
			int zoneType = outer.adsBean
					.getAdType();
			if (zoneType == 2) {
				loadImage(outer, outer.adsBean.getLogoImageUrl(), key, false);
			} else if (zoneType == 4) {
				loadHtml(outer);
			} else {
				// Only the first URL is used; for example, "a.jpg,b.jpg" loads a.jpg.
				String[] bitmaps = outer.adsBean.getImageUrls().split(",");
				loadImage(outer, bitmaps[0], key, true);
			}

		}
	}

	@Override
	public WebResourceResponse onShouldIntercept(String url) {
		return KyAdBaseView.interceptRequest(url, adsBean,requestBean);
	}

	@Override
	public void onShouldOverride(String url) {
		 
		 if(url.startsWith("mraid://")){
			 handleMraidUrl(url,this);
		 }else{
			 if (adsBean.getActionType()>0
					 && prepareAdData(adsBean)) {
			 String clickUrl = buildClickUrl( url,"0",getClickArea(adsBean, adsBean.getAdWidth(), adsBean.getAdHeight(), true),getClickArea(adsBean, adsBean.getAdWidth(), adsBean.getAdHeight(), false),
					 requestBean.getLatitude(),requestBean.getLongitude(),requestBean.getUuid());

			if(adSetting.getConfirmMode()==1)
				createConfirmDialog(getContext(), adsBean,clickUrl,true);
				else 
			handleAdClick(null,-2, -2,clickUrl);
			 }
		 }
		
	}
}
