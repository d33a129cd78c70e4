/*
 * Loads and tracks one native ad for a single block id. init validates and stores the activity,
 * app key and block id, and registers the instance in ClientProperties; it must run before loadAd,
 * because syncConfig sends mAppkey and mBlockId. After config sync, downloadAd fetches the first
 * ad's assets through CacheManager. downloadReady then turns the ad into a NativeAdBeanPro, stores
 * the AdInfo in mAdInfoMap under the bean's adId, and caches the bean in NativeCacheManager. The
 * exposure, click and close callbacks look the AdInfo up by that adId to fire DSP tracking URLs,
 * send event reports and notify the listener.
 */
package com.valretix.adx;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.JumpHelper;
import com.valretix.adutil.JumpListener;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.StringUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdxAdNativeSDK {
	private static final String TAG = "ValretixAds_AdxAdNativeSDK";

	private Activity mActivity;
	private Context mContext;
	private String mAppkey;
	private String mBlockId = "";

	private NativeConfigManager mNativeConfigManager;
	private InterstitialAdEventListener mInterstitialAdEventListener;

	/**
	 * Links each bean's adId back to its AdInfo. Entries are added in downloadReady and removed in
	 * onAdClose, so callbacks for an unknown or closed adId skip all reporting.
	 */
	private Map<String, AdData.AdInfo> mAdInfoMap = Collections.synchronizedMap(new HashMap<String, AdData.AdInfo>());
	/**
	 * Ids of ads already handled by onAdClick(NativeAdBeanPro); entries are never removed, so a
	 * repeat click on the same adId is ignored for the life of this instance.
	 */
	private List<String> mClickList = new ArrayList<String>();
	/**
	 * Same role as mClickList, but for the overload that takes an Activity, so each overload
	 * handles a given adId once.
	 */
	private List<String> mVideoClickList = new ArrayList<String>();
	private AdData.AdInfo mAdInfo;

	public void init(Activity activity,String appkey,String blockId,InterstitialAdEventListener listener){
		LogUtil.i(TAG, "AdxAdNativeSDK init");
		// Registration happens before any validation, so a blockId of "123" registers
		// "dspnative123" even if init later fails on the activity or app key.
		String key = "dspnative" + blockId;
		if(!ClientProperties.nativeName.contains(key)){
			ClientProperties.nativeName.add(key);
			ClientProperties.sdkMap.put(key, this);
		}

		// A null listener keeps any listener set by an earlier init call.
		if(listener != null){
			mInterstitialAdEventListener = listener;
		}

		// mBlockId is not yet updated here, so this failure reports the previous block id, or ""
		// on a first call.
		if(TextUtils.isEmpty(blockId)){
			if(mInterstitialAdEventListener != null){
				mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.BLOCKID_ERROR,
						"blockId is empty");
			}
			return;
		}
		// Switching blocks drops the cached config manager so getConfigProcessor fetches the one
		// for the new block id.
		if(!blockId.equals(mBlockId)){
			mNativeConfigManager = null;
		}
		mBlockId = blockId;

		// These early returns leave mBlockId updated while mActivity and mAppkey keep values from
		// any earlier init.
		if(activity == null){
			if(mInterstitialAdEventListener != null){
				mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.ACTIVITY_ERROR,
						"activity is null");
			}
			return;
		}
		mActivity = activity;
		mContext = mActivity.getApplicationContext();

		if(TextUtils.isEmpty(appkey)){
			if(mInterstitialAdEventListener != null){
				mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.APPKEY_ERROR,
						"appkey is empty");
			}
			return;
		}
		mAppkey = appkey;
	}

	public void loadAd(){
		syncConfig();
	}

	private void syncConfig(){
		AdConfigRequestListener listener = new AdConfigRequestListener() {
			@Override
			public void onFinished(String blockId) {
				AdData adData = getConfigProcessor().getAdData();
				// Only the first AdInfo is used, so it must exist and be non-null before the "02"
				// report is sent and the download starts.
				if(adData != null && !adData.getAdInfos().isEmpty() && adData.getAdInfos().get(0) != null){
					ReportHelper.Builder builder = new ReportHelper.Builder()
							.setSspType(1)
							.setAdType(5)
							.setBlockId(blockId)
							.setEventType("02")
							.setBidId(adData.getBidId());
					ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(5, builder));
					downloadAd(adData);
				}else{
					if(mInterstitialAdEventListener != null){
						mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.ADINFO_ERROR,
								"Native adData error!");
					}
				}
			}
		};
		// The 1 and 5 passed here match the ssp type and ad type used in the reports and in
		// getConfigProcessor.
		AdConfigAnalysis.getInstance().syncConfig(1,5,
				mAppkey,mBlockId,null,listener);
	}

	private void downloadAd(AdData adData) {
		// Each load overwrites mAdInfo; downloadReady and the download callbacks read this shared
		// field, not the AdData passed in.
		mAdInfo = adData.getAdInfos().get(0);
		if(mAdInfo == null){
			if(mInterstitialAdEventListener != null){
				mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.ADINFO_ERROR,
						"mAdInfo is null");
			}
			return;
		}
		mAdInfo.setpBlockId(mBlockId);

		// The download runs only if the jump type is neither 0 nor 7, a deep link is set, or a
		// package name is set and not installed. For example, jump type 7 with no deep link and an
		// installed package only logs, and the listener gets neither onCacheReady nor onAdFailed.
		if((mAdInfo.getBasicInfo().getJumpType() != 0 &&
				7 != mAdInfo.getBasicInfo().getJumpType()) ||
				!TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink()) ||
				(!TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName()) && !ContextUtil.isApplicationInstalled(
						ClientProperties.getApplicationContext(),mAdInfo.getBasicInfo().getPackageName()))){
			CacheManager.getInstance().startDownload(mContext, mAdInfo, new DownloadListener() {
				@Override
				public void onDownloadStarted() {}

				@Override
				public void onDownloadProcess(double i, long total) {}

				@Override
				public void onDownloadCompleted() {
					// The bean is put into NativeCacheManager before onCacheReady, so the listener
					// can read it from there right away.
					downloadReady();
					if(mInterstitialAdEventListener != null){
						mInterstitialAdEventListener.onCacheReady(mBlockId);
					}
				}

				@Override
				public void onDownloadFailed(String msg) {
					if(mInterstitialAdEventListener != null){
						mInterstitialAdEventListener.onAdFailed(mBlockId, ValretixAdsError.IMAGE_DOWNLOAD_FAILED,
								msg);
					}
				}
			});
		}else{
			LogUtil.d(TAG, mAdInfo.getBasicInfo().getPackageName() + " is installeds");
		}
	}

	private void downloadReady() {
		LogUtil.i(TAG, "AdxNativeAd downloadReady");

		AdxReportHelper.report(mAdInfo, mBlockId, "04");

		NativeAdBeanPro nativeAdBean = new NativeAdBeanPro();
		nativeAdBean.platformName = "Valretix";
		nativeAdBean.ourBlockId = mBlockId;
		nativeAdBean.title = mAdInfo.getBasicInfo().getAdDesc();
		nativeAdBean.desc = mAdInfo.getExtraInfo().getOriginalityDesc();
		// The click URL is left empty because clicks go through onAdClick, which finds the stored
		// AdInfo and hands it to JumpHelper.
		nativeAdBean.clickUrl = "";
		nativeAdBean.score = mAdInfo.getExtraInfo().getScore();
		nativeAdBean.actionText = mAdInfo.getExtraInfo().getActionText();
		// Icon and image fields hold local cache paths built by urlToPath, not the remote URLs.
		nativeAdBean.iconUrl = urlToPath(mAdInfo.getBasicInfo().getIconUrl());

		// The hash input ends with the current time in milliseconds, so two loads of the same
		// creative get different adIds and separate map entries.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(nativeAdBean.platformName);
		sBuilder.append(nativeAdBean.ourBlockId);
		sBuilder.append(nativeAdBean.title);
		sBuilder.append(nativeAdBean.desc);
		sBuilder.append(nativeAdBean.iconUrl);
		sBuilder.append(System.currentTimeMillis());

		List<String> imgUrls = mAdInfo.getExtraInfo().getImgUrls();
		List<String> filePaths = new ArrayList<String>();
		for(String url : imgUrls){
			filePaths.add(urlToPath(url));
			sBuilder.append(urlToPath(url));
		}
		nativeAdBean.imageUrl = filePaths;
		nativeAdBean.adId = StringUtil.md5(sBuilder.toString());
		// Without this entry, the exposure, click and close callbacks would not recognise the
		// bean.
		mAdInfoMap.put(nativeAdBean.adId, mAdInfo);

		NativeCacheManager.getInstance().putNativeBeanPro(nativeAdBean.ourBlockId, nativeAdBean);
	}

	public void onAdExposure(NativeAdBeanPro nativeBeanPro){
		LogUtil.d(TAG, "onAdExposure");
		// Exposure is not deduplicated: every call fires the show URLs again and sends reports
		// "14" and "05" again.
		if (nativeBeanPro != null && mAdInfoMap.containsKey(nativeBeanPro.adId)) {
			AdData.AdInfo xAdInfo = mAdInfoMap.get(nativeBeanPro.adId);
			List<String> urls = xAdInfo.getEventTraking().getReportDataShowUrls();
			if (urls != null && !urls.isEmpty()) {
				for (String url : urls) {
					ReportHelper.getInstance().reportToDsp(url);
				}
			}

			AdxReportHelper.report(xAdInfo, mBlockId, "14");

			AdxReportHelper.report(xAdInfo, mBlockId, "05");
		}
		// onAdShow is sent even for a null or unknown bean, unlike click and close.
		if (mInterstitialAdEventListener != null) {
			mInterstitialAdEventListener.onAdShow(mBlockId,"Valretix");
		}
	}

	public void onAdClick(NativeAdBeanPro nativeBeanPro) {
		LogUtil.d(TAG, "onAdClick");
		if(nativeBeanPro != null && mAdInfoMap.containsKey(nativeBeanPro.adId)){
			if (!mClickList.contains(nativeBeanPro.adId)) {
				mClickList.add(nativeBeanPro.adId);

				AdData.AdInfo xAdInfo = mAdInfoMap.get(nativeBeanPro.adId);
				List<String> urls = xAdInfo.getEventTraking().getReportDataClickUrls();
				if(urls != null && !urls.isEmpty()){
					for(String url : urls){
						ReportHelper.getInstance().reportToDsp(url);
					}
				}

				AdxReportHelper.report(xAdInfo, mBlockId, "06");

				// Uses the activity stored by init.
				JumpHelper.getInstance().jump(mActivity, xAdInfo, mBlockId, new JumpListener() {
					@Override
					public void onBrowserClose() {
					}
				});
				if (mInterstitialAdEventListener != null) {
					mInterstitialAdEventListener.onAdClick(mBlockId);
				}
			}
		}

	}

	/**
	 * Same flow as the other overload, but jumps from the caller's activity. Its separate dedup
	 * list lets one adId be handled once through each overload.
	 */
	public void onAdClick(Activity activity,NativeAdBeanPro nativeBeanPro) {
		LogUtil.d(TAG, "onAdClick");
		if(nativeBeanPro != null && mAdInfoMap.containsKey(nativeBeanPro.adId)){
			if (!mVideoClickList.contains(nativeBeanPro.adId)) {
				mVideoClickList.add(nativeBeanPro.adId);

				AdData.AdInfo xAdInfo = mAdInfoMap.get(nativeBeanPro.adId);
				List<String> urls = xAdInfo.getEventTraking().getReportDataClickUrls();
				if(urls != null && !urls.isEmpty()){
					for(String url : urls){
						ReportHelper.getInstance().reportToDsp(url);
					}
				}

				AdxReportHelper.report(xAdInfo, mBlockId, "06");

				JumpHelper.getInstance().jump(activity, xAdInfo, mBlockId, new JumpListener() {
					@Override
					public void onBrowserClose() {
					}
				});
				if (mInterstitialAdEventListener != null) {
					mInterstitialAdEventListener.onAdClick(mBlockId);
				}
			}
		}

	}

	public void onAdClose(NativeAdBeanPro nativeBeanPro) {
		LogUtil.d(TAG, "onAdClose");
		if(nativeBeanPro != null && mAdInfoMap.containsKey(nativeBeanPro.adId)){
			// Report "07" is sent before the entry is removed, because the lookup needs the
			// AdInfo. The click lists are not cleared.
			AdxReportHelper.report(mAdInfoMap.get(nativeBeanPro.adId), mBlockId, "07");

			mAdInfoMap.remove(nativeBeanPro.adId);

			if (mInterstitialAdEventListener != null) {
				mInterstitialAdEventListener.onAdClose(mBlockId);
			}
		}
	}

	/**
	 * Returns null for adIds never loaded or already closed.
	 */
	public AdData.AdInfo getAdInfo(String adId){
		return mAdInfoMap.get(adId);
	}

	/**
	 * Cached after the first non-null result until the block id changes. A null result is retried on the next call.
	 */
	private NativeConfigManager getConfigProcessor() {
		if(mNativeConfigManager == null){
			mNativeConfigManager = (NativeConfigManager) AdConfigAnalysis.getInstance().
					getConfigProcessor(5, mBlockId);
		}
		return mNativeConfigManager;
	}

	private String urlToPath(String url) {
		// The path is AD_NATIVE_ROOT_PATH followed by the file name IdsUtil derives from the URL,
		// so the same URL always maps to the same cache path.
		return ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(url);
	}

	public void onMessageReceived(final String action){
		if(action != null) {
			// On reconnect, if both a config and a cached native ad info for this block exist,
			// only the asset download is retried from the existing AdData. Otherwise the config is
			// synced again, which also sends a fresh "02" report.
			if(action.equals("android.net.conn.CONNECTIVITY_CHANGE") && NetworkUtil.isConnected(mContext)){
				if (getConfigProcessor() != null && CacheManager.getInstance().getNativeAdInfoCache() != null
						&& CacheManager.getInstance().getNativeAdInfoCache().get(mBlockId) != null) {
					LogUtil.i(TAG, "Have network, have config, downloadNativeAd");
					AdData adData = getConfigProcessor().getAdData();
					// Unlike onFinished, this does not check that the first AdInfo is non-null;
					// downloadAd reports ADINFO_ERROR in that case.
					if(adData != null && !adData.getAdInfos().isEmpty()){
						downloadAd(adData);
					}
				} else {
					LogUtil.i(TAG, "Have network, syncConfig");
					syncConfig();
				}
			}
		}else{
			LogUtil.w(TAG, "onMessageReceived params error!!!");
		}
	}

}
