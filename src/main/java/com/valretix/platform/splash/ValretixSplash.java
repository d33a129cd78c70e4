/*
 * Serves first-party splash ads through SplashAdxStrategy. preload only records its arguments and
 * reports the block ready with status 2, making no request. show builds the strategy once, with a
 * wrapper listener that forwards every callback except onAdsReady to the caller's listener, and
 * then starts syncConfig. When the config request finishes, the ad data from the splash config
 * manager is reported with event "02" and handed to the strategy to render. Pause, resume and
 * destroy are forwarded to the strategy and do nothing before the first show.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.strategy.SplashAdxStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc Splash 第一方适配器
 */
public class ValretixSplash extends BaseSplashPlatform {

	private static final String TAG = "ValretixAds_ValretixSplash";

	public static final String NAME = "Valretix";
	public static final String VERSION = "3.11.0";
	public static final String CLASS_NAME = "com.valretix.platform.splash.ValretixSplash";

	private Context mContext;
	private Activity mActivity;
	private SplashAdListener mSplashAdListener;
	private SplashConfigManager mSplashConfigManager;
	private SplashAdxStrategy mSplashAdxStrategy;
	private int mStatusCode = 0;

	private String mOurBlockId = "";
	private String mBlockId = "";
	private String mAppkey = "";

	public ValretixSplash(){

	}

	@Override
	public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId,
	                    SplashAdListener listener) {
		// The listener is always replaced, even with null, while the empty arguments below keep
		// whatever an earlier preload stored.
		mSplashAdListener = listener ;
		if (activity != null){
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
		}
		if (!TextUtils.isEmpty(appKey)){
			mAppkey = appKey ;
		}
		if (!TextUtils.isEmpty(blockId)){
			mBlockId = blockId;
		}
		if (!TextUtils.isEmpty(ourBlockId)){
			mOurBlockId = ourBlockId;
		}
		LogUtil.i(TAG , "ValretixSplash preload: " + appKey + "   " + blockId + "   " + ourBlockId);
		// Status goes straight to 2 because nothing is loaded here; the ad request waits until
		// show.
		mStatusCode = 2 ;
		if (mSplashAdListener != null){
			mSplashAdListener.onAdsReady(mOurBlockId);
		}

	}

	@Override
	public void show(ViewGroup container, String blockId, String ourBlockId) {
		LogUtil.i(TAG , "ValretixSplash show: " + container + " " + blockId + " " + ourBlockId);
		// Strategy creation and the "14" event happen on the first show only; later calls reuse
		// the strategy, so it keeps the container passed the first time.
		if (mSplashAdxStrategy == null){
			//全流量化上报 14 展示
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("14")
					.setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportSplash(builder);
			// Built from the mActivity and mBlockId saved by preload, so preload must run first.
			mSplashAdxStrategy = new SplashAdxStrategy(mActivity, container, mBlockId, new SplashAdListener() {
				@Override
				public void onAdSkip(long millis) {
					LogUtil.d(TAG, "onAdSkip: " + millis);
					if (mSplashAdListener != null){
						mSplashAdListener.onAdSkip(millis);
					}
				}

				@Override
				public void onAdsReady(String recvBlockId) {
					// Not forwarded, because the caller already received onAdsReady from preload.
					LogUtil.d(TAG, "onAdsReady: " + recvBlockId);

				}

				@Override
				public void onAdsPresent(String recvBlockId) {
					LogUtil.d(TAG, "onAdsPresent: " + recvBlockId);
					if (mSplashAdListener != null){
						mSplashAdListener.onAdsPresent(recvBlockId);
					}
				}

				@Override
				public void onAdsClick(String recvBlockId) {
					LogUtil.d(TAG, "onAdsClick: " + recvBlockId);
					if (mSplashAdListener != null){
						mSplashAdListener.onAdsClick(recvBlockId);
					}
				}

				@Override
				public void onAdsDismissed(String recvBlockId, ValretixAds.FinishState finishState) {
					LogUtil.d(TAG, "onAdsDismissed: " + recvBlockId);
					if (mSplashAdListener != null){
						mSplashAdListener.onAdsDismissed(recvBlockId, finishState);
					}
				}

				@Override
				public void onAdsFailure(String recvBlockId, ValretixAdsError error, String message) {
					LogUtil.d(TAG, "onAdsFailure: " + recvBlockId);
					if (mSplashAdListener != null){
						mSplashAdListener.onAdsFailure(recvBlockId, error, message);
					}
				}
			});
		}
		// Runs on every show, so each call starts a fresh config request whose result goes to the
		// same strategy.
		syncConfig();
	}

	@Override
	public int getStatusCode(String s) {
		return mStatusCode;
	}

	@Override
	public void onPause() {
		if (mSplashAdxStrategy != null){
			mSplashAdxStrategy.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mSplashAdxStrategy != null){
			mSplashAdxStrategy.onResume();
		}
	}

	@Override
	public void onDestory() {
		if (mSplashAdxStrategy != null){
			mSplashAdxStrategy.onDestory();
		}
	}

	/**
	 * 从后台获取信息
	 */
	private void syncConfig(){
		// 同步的请求后台广告配置数据
		AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
			@Override
			public void onFinished(String blockId) {
				SplashConfigManager processor = getConfigProcessor();
				AdData adData = processor.getAdData();
				// An ad is accepted only when the data exists, its info list is non-empty and the
				// first entry is non-null; otherwise the failure carries the block id from the
				// callback.
				if (adData != null && !adData.getAdInfos().isEmpty() && adData.getAdInfos().get(0) != null) {
					ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(1).setAdType(4)
							.setBlockId(blockId).setEventType("02")
							.setBidId(adData.getBidId());
					ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(4, builder));
					downloadAd(adData);
				} else if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "Splash adData error!");
				}
			}
		};
		// The constants 1 and 4 match the setSspType and setAdType values in the "02" report, and
		// the request uses the app key and block id saved by preload.
		AdConfigAnalysis.getInstance().syncConfig(1, 4, mAppkey, mBlockId, null, adConfigRequestListener);
	}

	/**
	 * 下载广告图片等相关素材
	 *
	 * @param adData 广告数据
	 */
	private void downloadAd(AdData adData) {
		if (adData == null && mSplashAdListener != null) {
			mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash adData error");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AdData", adData);
		// Wraps the ad data under the "AdData" key for the strategy, which exists because
		// syncConfig is started only from show.
		mSplashAdxStrategy.parseData(params);
	}

	/**
	 * 获取配置管理器
	 * @return ConfigManager处理器
	 */
	private SplashConfigManager getConfigProcessor() {
		// The processor is fetched once and cached, and the cast assumes the processor for type 4
		// is a SplashConfigManager.
		if (mSplashConfigManager == null) {
			mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance()
					.getConfigProcessor(4, null);
		}
		return mSplashConfigManager;
	}
}
