/*
 * Adapts the Valretix ads SDK to the Gameworks ad template for interstitial and video slots; the
 * banner methods do nothing and report no banner. initComponents must run first: it records the
 * activity, initializes the SDK on the UI thread, creates SDK ad objects for non-splash slots, and
 * binds SplashAdDataService. Each show goes either to the SDK object or, in splash mode, to
 * SplashAdContentActivity after the ids are handed to the bound service. Results reach the shared
 * show and reward listeners from valretixVideolistener and handleSplashAdMsg. Activity lifecycle
 * calls are forwarded to ValretixAds.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixVideoAd;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.utils.GLog;

/**
 * Valretix ad plugin. Interstitial and video slots run either through the Valretix SDK objects or, when
 * the matching splash property is "true", through SplashAdContentActivity. SplashAdDataService
 * passes the result back.
 */
public class GWADSDK_valretix extends BaseGameworksAdTemplate implements IGameworksADTemplate , SplashAdDataService.SplashAdCallback
{
	/**
	 * Returned by getPluginName and used as the key for every app id, scene id and priority lookup
	 * in this class.
	 */
	public static final String ADSRV_MARK = "valretix";
	public static final String ADSRV_VERSION = "3.11";
	
    /**
     * GWADLocalData property key; only the exact value "true" sends interstitial shows through the
     * splash activity instead of ValretixInterstitialAd.
     */
    private static final String INSTSLPASHSCREEN_TAG = "valretix.is_inst_ad_splash";
    /**
     * Same switch as the interstitial key, for video shows.
     */
    private static final String VIDEOSLPASHSCREEN_TAG = "valretix.is_video_ad_splash";

	/**
	 * Used to build the SDK ad objects and start the splash activity; showInstAd and showVideoAd
	 * replace it with the activity they are given.
	 */
	private Activity currentActivity;
	
	/**
	 * Cached readiness; set true in initComponents for splash mode and overwritten by
	 * isInstAdAvaliable whenever the SDK object exists.
	 */
	private boolean instAdAvaliable = false; 
	/**
	 * Also set true by valretixVideolistener.onAdsReady and overwritten by isVideoAdAvaliable
	 * while the SDK object exists.
	 */
	private boolean videoAdAvaliable = false;
	
	private ValretixInterstitialAd mValretixInterstitialAd  = null;
    private ValretixVideoAd mValretixVideoAd  = null;
    
    /**
     * Makes initComponents run once per instance, including when it returns early for low
     * priorities.
     */
    private boolean mIsinitComponents = false;
    
    private IGameworksADShowListener videoListener;
    private IGameworksADRewardListener rewardListener;
    
    private SplashAdServiceConnection  mSplashAdServiceConnection;
    private SplashAdDataService mSplashAdDataService;
    /**
     * Set true in CallSplashAdActivity for the matching slot type and cleared by handleSplashAdMsg
     * when a result arrives for that type.
     */
    boolean inInstAdShowing = false;
    boolean inVideoAdShowing = false;
	    
    @Override
	public String getPluginName() {
		return ADSRV_MARK;
	}

	@Override
	public String getVersionCode() {
		return ADSRV_VERSION;
	}

	@Override
	public void initComponents(Activity activity) {
		if(mIsinitComponents)
		{
			return;
		}
		// The flag is set before the priority check, so a call that stops there still counts and
		// later calls return at once.
		mIsinitComponents = true;
		currentActivity = activity;
		
		// getPriority defaults to 1, so unless a slot is configured above 1 (for example inst 1
		// and video 0) nothing is initialized and no service is bound.
		if(getPriority("inst") <= 1 && getPriority("video") <= 1)
    	{
    		return;
    	}

		String appkey = getAppid(getPluginName());
		GLog.Log("Current APPID : " + appkey);
    	
    	// Splash-mode slots count as available at once, because the splash activity loads its own
    	// ad when shown.
    	if(isInstAdSplash())
		{
			instAdAvaliable = true;
		}
		
		if(isVideoAdSplash())
		{
			videoAdAvaliable = true;
		}
    	
    	// SDK init, ad object creation and the service bind all run on the UI thread; appkey is
    	// captured from the enclosing method.
    	currentActivity.runOnUiThread(new Runnable() 
    	{			
			@Override
			public void run() 
			{
				ValretixAds.init(currentActivity.getApplicationContext(), appkey);
		    	if(getPriority("inst") > 1 && !isInstAdSplash())
		    	{
		    		GLog.LogWarning("ValretixInterstitialAd init");
		    		mValretixInterstitialAd = new ValretixInterstitialAd(currentActivity);
		    	}
		    	

				if(getPriority("video") > 1 && !isVideoAdSplash())
				{
		        	GLog.LogWarning("ValretixVideoAd init");
					mValretixVideoAd = new ValretixVideoAd(currentActivity, valretixVideolistener);
				}
				
		        // Bound through the application context, matching the unbind in onActivityDestroy;
		        // on connection SplashAdServiceConnection stores the service that
		        // CallSplashAdActivity relies on.
		        mSplashAdServiceConnection = new SplashAdServiceConnection();		 
		        currentActivity.getApplicationContext().bindService(
		  			new Intent(currentActivity, SplashAdDataService.class),
		  			mSplashAdServiceConnection,Context.BIND_AUTO_CREATE
		        );   
			}
		});
	}

	@Override
	public boolean isInstAdAvaliable() 
	{
		// Splash mode always reports true; otherwise the SDK object is asked with the scene id and
		// the answer cached, and with no object the last cached value is returned.
		if (isInstAdSplash()) {
			return true;
		}
		if (mValretixInterstitialAd != null) 
		{
			String instSceneID = getInstSceneID(getPluginName());
			instAdAvaliable = mValretixInterstitialAd.isReady(instSceneID);
		}
		return instAdAvaliable;
	}

	@Override
	public boolean isVideoAdAvaliable() 
	{
		if (isVideoAdSplash()) {
			return true;
		}
		if (mValretixVideoAd != null) 
		{
			String videoSceneID = getVideoSceneID(getPluginName());
			videoAdAvaliable = mValretixVideoAd.isReady(videoSceneID);
		}
		return videoAdAvaliable;
	}
	
	private boolean isVideoAdSplash() 
	{
		// The property is read on every call with default "false", so the mode can change between
		// calls; a value such as "TRUE" counts as false.
		if (GWADLocalData
				.GetInstance()
				.readProperty(VIDEOSLPASHSCREEN_TAG, "false")
				.equals("true")) 
		{
			return true;
		}
		return false;
	}

	private boolean isInstAdSplash() 
	{
		if (GWADLocalData
				.GetInstance()
				.readProperty(INSTSLPASHSCREEN_TAG, "false")
				.equals("true")) 
		{
			return true;
		}
		return false;
	}

	@Override
	public void enableTestMode() 
	{
		
	}

	@Override
	public int getPriority(String type) 
	{
		// Unknown types give 0; known types default to 1 when unset. initComponents creates ad
		// objects only above 1, preload above 0.
		if(type.equals("inst"))
		{
			return getInstAdPriority(getPluginName(), 1);
		}else if(type.equals("video"))
		{
			return getVideoAdPriority(getPluginName(), 1);
		}else if(type.equals("banner"))
		{
			return getBannerAdPriority(getPluginName(), 1);
		}
		return 0;
	}
	
	@Override
	public void reloadAd(Activity activity) {
		
	}
	
	@Override
	public void preloadAd(Activity activity , IGameworksADPreloadListener listener) 
	{
		// preload posts to the UI thread again, so the object creation runs in a second posted
		// runnable.
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() 
			{
				preload(activity, listener);
				
			}
		});
	}
	
	private void preload(Activity activity , IGameworksADPreloadListener listener)
	{
		// 优先级为0的情况下不预加载
		if (getPriority("inst") < 1 && getPriority("video") < 1) 
		{
			return;
		}
		
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() 
			{
				GLog.Log("GWADSDK_valretix::preloadAd");	
				// Builds the objects with currentActivity, not the activity passed in, so
				// initComponents must already have set it.
				if(getPriority("inst") > 0 && mValretixInterstitialAd == null && !isInstAdSplash())
		    	{
					GLog.LogWarning("ValretixInterstitialAd init");
		    		if(mValretixInterstitialAd == null)
		    		{
		    			mValretixInterstitialAd = new ValretixInterstitialAd(currentActivity);
		    		}
		    	}
		    	
				if(getPriority("video") > 0 && mValretixVideoAd == null && !isVideoAdSplash())
				{
					GLog.LogWarning("ValretixVideoAd init");
					if(mValretixVideoAd == null)
					{
						mValretixVideoAd = new ValretixVideoAd(currentActivity, valretixVideolistener);
					}
				}				
			}
		});
	}

	@Override
	public void showAd(Activity activity , String type) 
	{
		if(type.equals("inst"))
		{
			showInstAd(activity);
		}else if(type.equals("video"))
		{
			showVideoAd(activity);
		}
	}
	
	@Override
	public boolean isBannerAdAvaliable() {
		return false;
	}

	@Override
	public void showInstAd(Activity activity) 
	{					
		// The scene id is read on the calling thread and captured for the posted runnable.
		final String blockId = getInstSceneID(getPluginName());
		GLog.LogWarning("getInstSceneID:" + blockId);				
		currentActivity = activity;
		currentActivity.runOnUiThread(new Runnable() 
		{			
			@Override
			public void run() {
				
				if (isInstAdSplash()) 
				{
					CallSplashAdActivity(GWADSDK_valretix.getAppid(getPluginName()) , 
										GWADSDK_valretix.getInstSceneID(getPluginName()) , 
										SplashAdData.SPLASH_SLOT_TYPE_INST );					
					
				} else if (mValretixInterstitialAd != null && mValretixInterstitialAd.isReady(blockId))
		        {
		        	mValretixInterstitialAd.show(currentActivity, blockId);
		        }else
		        {
		        	// Failure is reported through the show listener set by setAdListener, the same
		        	// one the video path uses.
		        	if(videoListener != null)
					{
						videoListener.onShowFailed("fail", "not ready");
					}
		        }	
			}
		});
       
	}

	@Override
	public void showVideoAd(Activity activity) 
	{
		final String blockId = getVideoSceneID(getPluginName());
		GLog.LogWarning("getVideoSceneID:" + blockId);
		currentActivity = activity;
		// The splash and readiness checks run on the calling thread; only the start of the
		// activity or the show call is posted.
		if (isVideoAdSplash()) 
		{
			currentActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					CallSplashAdActivity(GWADSDK_valretix.getAppid(getPluginName()), 
							GWADSDK_valretix.getVideoSceneID(getPluginName()),
							SplashAdData.SPLASH_SLOT_TYPE_VIDEO);
				}
			});
		}else
		{
			if(mValretixVideoAd != null)
			{
				if (mValretixVideoAd .isReady(blockId)) 
				{	
					currentActivity.runOnUiThread(new Runnable() 
					{			
						@Override
						public void run() {
							mValretixVideoAd.show(currentActivity, blockId);
						}
					});
				} else 
				{
					GLog.LogWarning("mValretixVideoAd is not ready , skip");
					// The two failure reasons tell a video object that is not ready apart from one
					// that was never created.
					if(videoListener != null)
					{
						videoListener.onShowFailed("fail", "not ready");
					}
				}
			}else
			{
				if(videoListener != null)
				{
					videoListener.onShowFailed("fail", "null mValretixVideoAd");
				}
			}
		}
	}

	@Override
	public void showBanner(Activity activity) {
		
	}

	@Override
	public void hideBanner(Activity activity) {
		
	}
	
	@Override
	public void setAdListener(IGameworksADShowListener listener) {
		videoListener = listener;
	}
	
	@Override
	public void setAdRewardListener(IGameworksADRewardListener listener) {
		rewardListener = listener;
	}
	
	/*******************************
	 * 
	 * 广告回调函数覆盖
	 * 
	 ******************************/
	@Override
	public void onActivityStart(Activity activity) {
		ValretixAds.onStart();
	}

	@Override
	public void onActivityStop(Activity activity) {
		ValretixAds.onStop();
	}

	@Override
	public void onActivityPause(Activity activity) {
		ValretixAds.onPause();
	}

	@Override
	public void onActivityResume(Activity activity) {
		ValretixAds.onResume();
	}

	@Override
	public void onActivityDestroy(Activity activity) {
		// Unbinds only when initComponents created the connection, using the application context
		// the bind used.
		if(mSplashAdServiceConnection != null)
		{
		    currentActivity.getApplicationContext().unbindService(mSplashAdServiceConnection);
		}
		ValretixAds.onDestroy();
	}
	
	@Override
    public void setBannerListener(IGameworksADBannerListener listener) {
        
    }

    @Override
    public void setBannerLayoutGravity(int gravity) {
        
    }

    @Override
    public void reloadBanner(Activity activity) {
        
    }
	
	/*************************************
	 * 
	 * SPLASH SCREEN 开屏广告支持
	 * 
	 ************************************/
	
	public final class SplashAdServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			GLog.Log("SplashAdServiceConnection->onServiceConnected");
			
			// The cast holds only for the service's own LocalBinder, which a same-process bind
			// returns.
			SplashAdDataService.LocalBinder binder = (SplashAdDataService.LocalBinder)service;
			mSplashAdDataService = binder.getService();
			
			// Registers this plugin as the service's callback target for handleSplashAdMsg.
			mSplashAdDataService.bindMasterActivity(GWADSDK_valretix.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSplashAdDataService = null;
		}
	}

	@Override
	public void handleSplashAdMsg(SplashAdData mSplashAdData) 
	{
		// Success and the two failure codes each clear the showing flag of the slot and notify the
		// show listener; RET_CODE_IDLE and any other code are ignored, and no reward is granted on
		// this path.
		if(mSplashAdData.retCode == SplashAdData.RET_CODE_SHOW_SUCCESS)
		{
			if(mSplashAdData.splashSlotType == SplashAdData.SPLASH_SLOT_TYPE_INST)
			{
				inInstAdShowing = false;
			}else if(mSplashAdData.splashSlotType == SplashAdData.SPLASH_SLOT_TYPE_VIDEO)
			{
				inVideoAdShowing = false;
			}
			
			if(videoListener != null)
			{
				videoListener.onShowSuccess("ok");
			}
		}
		else if(mSplashAdData.retCode == SplashAdData.RET_CODE_SHOW_FAIL || 
				mSplashAdData.retCode == SplashAdData.RET_CODE_NETWORK_ERROR )
		{
			if(mSplashAdData.splashSlotType == SplashAdData.SPLASH_SLOT_TYPE_INST)
			{
				inInstAdShowing = false;
			}else if(mSplashAdData.splashSlotType == SplashAdData.SPLASH_SLOT_TYPE_VIDEO)
			{
				inVideoAdShowing = false;
			}
			
			if(videoListener != null)
			{
				videoListener.onShowFailed("fail", "error");
			}
		}
	}
		
	private void CallSplashAdActivity(String appid , String placementid , int slotType)
	{
		// Marks the slot as showing, passes the ids to the service with -1 as the last argument,
		// then starts the activity; if the service is not connected yet the activity still starts
		// but no property is set.
		if(slotType == SplashAdData.SPLASH_SLOT_TYPE_INST)
		{
			inInstAdShowing = true;
		}else if(slotType == SplashAdData.SPLASH_SLOT_TYPE_VIDEO)
		{
			inVideoAdShowing = true;
		}
		if(mSplashAdDataService != null)
    	{
    		mSplashAdDataService.setSplashAdProperty(appid, placementid, slotType, -1);
    	}
		
		Intent intent = new Intent(currentActivity , SplashAdContentActivity.class);
		currentActivity.startActivity(intent);
	}
	
	/*************************************
	 * M O B G I 广告回调函数
	 * 
	 ************************************/

	IValretixAdsListener valretixVideolistener = new IValretixAdsListener() 
	{
		@Override
		public void onAdsReady(String ad_type) 
		{
			GLog.Log("valretixVideolistener->onAdsReady");
			// isVideoAdAvaliable overwrites this with isReady whenever the video object exists.
			videoAdAvaliable = true;
		}

		@Override
		public void onAdsPresent(String slot_id) 
		{
			GLog.Log("valretixVideolistener->onAdsPresent");
			if(videoListener != null)
			{
				// Called when the video starts presenting; closing and reward follow in
				// onAdsDismissed.
				videoListener.onShowSuccess("success");
			}
		}

		@Override
		public void onAdsFailure(String slot_id, ValretixAdsError errCode, String message) 
		{
			GLog.Log("valretixVideolistener->onAdsFailure" + message.toString());
		}

		@Override
		public void onAdsDismissed(String slot_id, ValretixAds.FinishState state) 
		{
			GLog.Log("valretixVideolistener->onAdsDismissed");
			// A dismissal with any state other than ERROR closes the ad; only a COMPLETED view is
			// rewarded, and only when a show listener is also set.
			if(videoListener != null && state.equals(ValretixAds.FinishState.ERROR))
			{
				videoListener.onShowFailed("fail", "play failed");
			}
			else if (videoListener != null) {
				videoListener.onADClose("success");
				if (rewardListener != null && state.equals(ValretixAds.FinishState.COMPLETED)) 
				{
					rewardListener.onADRewardSuccess("success");
				}
			} 
		}

		@Override
		public void onAdsClick(String slot_id) 
		{
			if(videoListener != null)
			{
				videoListener.onADClick("onClick");
			}
		}
	};
}
