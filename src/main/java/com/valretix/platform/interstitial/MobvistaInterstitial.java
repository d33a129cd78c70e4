/*
 * Loads and shows Mobvista interstitial ads for one ad placement behind the BasePlatform contract.
 * preload checks that the Mobvista handler class is on the classpath, stores the keys and the
 * listener, and sends a request report. On the UI thread it then initialises the SDK once per
 * process and creates or reuses a single MVInterstitialHandler. The handler's callbacks move
 * statusCode forward, send report events and forward each event to the
 * InterstitialAdEventListener. show displays the ad only once a load success has set statusCode to
 * 2, and getStatusCode lets callers poll that state.
 */
package com.valretix.platform.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;

@SuppressLint("LongLogUtil.ag")
public class MobvistaInterstitial extends BasePlatform {
	private static final String TAG = "ValretixAds_MobvistaInterstitial";
	public static final String NAME = "Mobvista";
	public static final String VERSION = "8.7.4";
	public static final String CLASS_NAME = "com.mobvista.msdk.out.MVInterstitialHandler";
	/**
	 * 广告平台的状态码
	 * 1表示初始化，2表示预缓存准备好了，3表示广告显示，4表示广告失败
	 */
	private int statusCode = 0;
	/**
	 * All four start empty, and preload replaces a value only when the matching argument is
	 * non-empty, so a later call with an empty argument keeps the earlier value.
	 */
	private String mAppkey = "", mAppSecret = "", mBlockId = "", mOurBlockId = "";

	private Activity mActivity;
	private Context mContext;
	private MVInterstitialHandler mMvInterstitialHandler;
	private InterstitialAdEventListener mInterstitialAdEventListener;

	@Override
	public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
		Class clazz = null;
		// This probes for the Mobvista SDK. If the SDK is absent, the exception is printed and
		// preload returns before storing anything, so show finds no handler and does nothing.
		try {
			clazz = Class.forName(CLASS_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (clazz == null) {
			return;
		}
		mInterstitialAdEventListener = interstitialAdEventListener;
		mActivity = activity;
		// Only the application context is kept, for SDK init; the handler itself is built with the
		// activity.
		mContext = mActivity.getApplicationContext();
		if (!TextUtils.isEmpty(appKey)) {
			mAppkey = appKey;
		}
		if (!TextUtils.isEmpty(appSecret)) {
			mAppSecret = appSecret;
		}
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}
		// Without a block id, preload stops after storing the keys and the listener: no report is
		// sent, no status changes and no load starts.
		if (!TextUtils.isEmpty(blockId)) {
			mBlockId = blockId;
			LogUtil.i(TAG, "Mobvista preload: " + blockId + "   " + ourBlockId);
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("03")
					.setDspId(NAME)
					.setDspVersion(VERSION)
					.setBlockId(mOurBlockId);
			ReportHelper.getInstance().reportInterstitial(builder);
			// This is set on the calling thread before the UI-thread work runs, so getStatusCode
			// returns 1 while the load is still pending.
			statusCode = 1;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The static flag in ValretixAdsConfig is shared by every instance and is set
					// before init is called, so the SDK is initialised at most once per process
					// with the keys of the first preload that gets here.
					if (!ValretixAdsConfig.mobvistaStatus) {
						ValretixAdsConfig.mobvistaStatus = true;
						MobVistaSDK mMobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
						mMobVistaSDK.init(mMobVistaSDK.getMVConfigurationMap(mAppSecret, mAppkey), mContext);
					}
					// A later preload reuses the existing handler and its listener, so the unit id
					// from the first call stays in effect and only the SDK preload is repeated.
					if (mMvInterstitialHandler != null) {
						mMvInterstitialHandler.preload();
					} else {
						//初始化用来接收广告结果的监听器，每个广告位一个监听器
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("unit_id", mBlockId);
						mMvInterstitialHandler = new MVInterstitialHandler(mActivity, map);
						mMvInterstitialHandler.setInterstitialListener(new InterstitialListener() {
							@Override
							public void onInterstitialLoadSuccess() {
								LogUtil.d(TAG, "onInterstitialLoadSuccess");
								// Reaching 2 here is the only way show is allowed to display the
								// ad.
								statusCode = 2;
								ReportHelper.Builder builder = new ReportHelper.Builder()
										.setEventType("04")
										.setDspId(NAME)
										.setDspVersion(VERSION)
										.setBlockId(mOurBlockId);
								ReportHelper.getInstance().reportInterstitial(builder);
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onCacheReady(mOurBlockId);
								}
							}

							@Override
							public void onInterstitialLoadFail(String s) {
								LogUtil.d(TAG, "onInterstitialLoadFail: " + s);
								// Load failures and show failures both set 4 and report
								// INTERNAL_ERROR with the SDK message, and neither sends a report
								// event.
								statusCode = 4;
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
								}
							}

							@Override
							public void onInterstitialShowSuccess() {
								LogUtil.d(TAG, "onInterstitialShowSuccess");
								statusCode = 3;
								ReportHelper.Builder builder = new ReportHelper.Builder()
										.setEventType("05")
										.setDspId(NAME)
										.setDspVersion(VERSION)
										.setBlockId(mOurBlockId);
								ReportHelper.getInstance().reportInterstitial(builder);
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
								}
							}

							@Override
							public void onInterstitialShowFail(String s) {
								LogUtil.d(TAG, "onInterstitialShowFail: " + s);
								statusCode = 4;
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
								}
							}

							@Override
							public void onInterstitialClosed() {
								// Closing leaves statusCode at 3, so show ignores calls until a
								// later load success sets it back to 2.
								LogUtil.d(TAG, "onInterstitialClosed");
								ReportHelper.Builder builder = new ReportHelper.Builder()
										.setEventType("07")
										.setDspId(NAME)
										.setDspVersion(VERSION)
										.setBlockId(mOurBlockId);
								ReportHelper.getInstance().reportInterstitial(builder);
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onAdClose(mOurBlockId);
								}
							}

							@Override
							public void onInterstitialAdClick() {
								LogUtil.d(TAG, "onInterstitialAdClick");
								ReportHelper.Builder builder = new ReportHelper.Builder()
										.setEventType("06")
										.setDspId(NAME)
										.setDspVersion(VERSION)
										.setBlockId(mOurBlockId);
								ReportHelper.getInstance().reportInterstitial(builder);
								if (null != mInterstitialAdEventListener) {
									mInterstitialAdEventListener.onAdClick(mOurBlockId);
								}
							}
						});
						//请求Mobvista广告，并缓存于本地
						mMvInterstitialHandler.preload();
					}
				}
			});
		}
	}

	@Override
	public void show(Activity activity, String blockId, String ourBlockId) {
		LogUtil.i(TAG, "Mobvista show: " + ourBlockId);
		// The callbacks read mOurBlockId when they fire, so the id set here is used by every later
		// report and listener call from the existing handler.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a load success, statusCode is 2, so the show report goes out and the ad
				// displays. At 1, 3 or 4, or with no handler, the call does nothing and the caller
				// gets no callback.
				if (null != mMvInterstitialHandler && statusCode == 2) {
					ReportHelper.Builder builder = new ReportHelper.Builder()
							.setEventType("14")
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mOurBlockId);
					ReportHelper.getInstance().reportInterstitial(builder);
					//显示
					mMvInterstitialHandler.show();
				}
			}
		});
	}

	@Override
	public int getStatusCode(String blockId) {
		// The blockId argument is only logged, because each instance keeps a single status.
		LogUtil.i(TAG, "Mobvista getStatusCode: " + blockId + "   " + statusCode);
		return statusCode;
	}
}
