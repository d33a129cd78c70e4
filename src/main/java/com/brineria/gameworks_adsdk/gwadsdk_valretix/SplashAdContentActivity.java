/*
 * Full-screen activity that shows one Valretix splash ad and reports its outcome to
 * SplashAdDataService. onCreate sets the layout from SplashAdContent and binds the service; on
 * connection the stored SplashAdData supplies the ids and showAd starts a six-second auto-close
 * timer and creates ValretixSplashAd in the container. Dismissal, failure and the timer all end in
 * closeAd, which, when closing is allowed, posts a success or network-error code to the service
 * and finishes. Back and Home key presses are consumed.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;
import com.brineria.gameworks_adsdk.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class SplashAdContentActivity extends Activity {
	
	/** 开屏广告容器 ViewGroup **/
	private ViewGroup container;
    private ImageView splashHolder;
    private TextView timeRemainsLabel;
    
    /** 是否允许关闭广告 **/
    private boolean canCloseAd = false;
    /**
     * Set true by ready, present and dismiss events; its value at closeAd decides the reported
     * result.
     */
    private boolean isShowing = false;
    
    /**
     * Set by toggleMainActivity so that an auto-close task still pending finds it and does
     * nothing.
     */
    private boolean isExitTriggered = false;
     	
    private ValretixSplashAd mValretixSplashAd;
    
    
    private SplashAdData mSplashAdData;
    private SplashAdServiceConnection mSplashAdServiceConnection;
    private SplashAdDataService mSplashAdDataService;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SplashAdContent content = new SplashAdContent(getApplicationContext());        
        setContentView(content.getView());
        
        container = content.getAdContainer();
        splashHolder = content.getSplashHolder();
        timeRemainsLabel = content.getTimeRemainsLabel();
        timeRemainsLabel.setVisibility(View.INVISIBLE);
                       
        mSplashAdServiceConnection = new SplashAdServiceConnection();
        mSplashAdServiceConnection.bindActivity(SplashAdContentActivity.this);
        bindService(
  			new Intent(SplashAdContentActivity.this, SplashAdDataService.class),
  			mSplashAdServiceConnection,Context.BIND_AUTO_CREATE
        ); 
        
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(mValretixSplashAd != null)
        {
        	mValretixSplashAd.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a close request only re-enables closing instead of finishing; onResume
        // allows it again.
        canCloseAd = false;
        if(mValretixSplashAd != null)
        {
        	mValretixSplashAd.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        canCloseAd = true;
        if(mValretixSplashAd != null)
        {
        	mValretixSplashAd.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mValretixSplashAd != null)
        {
        	mValretixSplashAd.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cancelling stops a scheduled auto-close from running after the activity is gone.
        if(autoCloseTaskTimer != null)
        {
        	autoCloseTaskTimer.cancel();
        	autoCloseTask.cancel();
        }
        
        if(mValretixSplashAd != null)
        {
        	mValretixSplashAd.onDestroy();
        }
        
        if(mSplashAdServiceConnection != null)
        {
            unbindService(mSplashAdServiceConnection);
        }
    }

    /**
     * will cause MainActivity.onResume
     */
    protected void closeAd(boolean isSuccess) {
        // When closing is not allowed the first call only allows it, so a second call finishes;
        // every listener path sets canCloseAd true beforehand and closes on the first call.
        if (canCloseAd) {
            toggleMainActivity(isSuccess);
            finish();
        } else {
            canCloseAd = true;
        }
    }

    protected void toggleMainActivity(boolean isSuccess) {
        isExitTriggered = true;
        // Any failure is reported as RET_CODE_NETWORK_ERROR, never RET_CODE_SHOW_FAIL; the service
        // must still be connected here.
        mSplashAdDataService.updateSplashAdState(isSuccess ? SplashAdData.RET_CODE_SHOW_SUCCESS : SplashAdData.RET_CODE_NETWORK_ERROR );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        } else{
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    /*********************************
     *
     * show the splash ad
     *   
     ********************************/
    TimerTask autoCloseTask;
    Timer autoCloseTaskTimer;
    /**
     * Milliseconds: if no dismiss or failure event arrives within 6000 ms, the timer closes the ad
     * as a success.
     */
    private int autoClose = 6000;
	final IValretixAdsListener listener = new IValretixAdsListener() 
	{
		@Override
		public void onAdsReady(String slot_id) {
			isShowing = true;
		}

		@Override
		public void onAdsClick(String slot_id) {
			GLog.Log("IValretixAdsListener->onClickAd");
		}

		@Override
		public void onAdsDismissed(String slot_id, ValretixAds.FinishState state) 
		{
			if(autoCloseTaskTimer != null)
			{
				autoCloseTaskTimer.cancel();
				autoCloseTask.cancel();
			}
			
			GLog.Log("IValretixAdsListener->onAdsDismissed");
			canCloseAd = true;
			// A dismissal is always reported as success, whatever the finish state.
			isShowing = true;
			closeAd(isShowing);
		}

		@Override
		public void onAdsFailure(String slot_id, ValretixAdsError errCode, String message) 
		{
			if(autoCloseTaskTimer != null)
			{
				autoCloseTaskTimer.cancel();
				autoCloseTask.cancel();
			}
			
			GLog.Log("IValretixAdsListener->onAdsFailure");
			// Reported through closeAd(false), so the service receives RET_CODE_NETWORK_ERROR.
			isShowing = false;
			canCloseAd = true;
			closeAd(isShowing);
		}

		@Override
		public void onAdsPresent(String ad_type) {
			GLog.Log("IValretixAdsListener->onAdsPresent");
			isShowing = true;		
		}
	};   
	
	
	public void showAd(String appid , String placementId )
    {
		isShowing = false;
		// Runs on the Timer thread and switches to the UI thread before touching activity state.
		autoCloseTask = new TimerTask() {
			@Override
			public void run() {
				GLog.Log("autoCloseTask, Exec ");
				if (isExitTriggered || SplashAdContentActivity.this == null) {
					return;
				}
				SplashAdContentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isShowing = false;
						canCloseAd = true;
						closeAd(true);
					}
				});
			}
		};
		autoCloseTaskTimer = new Timer();
		// Scheduled before the ad is created, so the six-second limit also covers loading.
		autoCloseTaskTimer.schedule(autoCloseTask, autoClose);
		
		canCloseAd = false;		
		// The listener above receives this ad's ready, present, dismiss and failure events.
		mValretixSplashAd = new ValretixSplashAd(SplashAdContentActivity.this , 
    			container, placementId, listener);				
    }
	
	public final class SplashAdServiceConnection implements ServiceConnection {
		
		private Activity mActivity;
		
		public void bindActivity(Activity activity)
		{
			mActivity = activity;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// The cast holds only for the service's own LocalBinder, which a same-process bind
			// returns.
			SplashAdDataService.LocalBinder binder = (SplashAdDataService.LocalBinder)service;
			mSplashAdDataService = binder.getService();
			// Holds the ids that CallSplashAdActivity in the plugin passed to the service before
			// starting this activity.
			mSplashAdData = mSplashAdDataService.getSplashAdData();
			
			// The service callback may run off the UI thread, and ValretixSplashAd needs the
			// container views.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					showAd(mSplashAdData.appid ,  mSplashAdData.placementid);
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSplashAdDataService = null;
		}
	}
}
