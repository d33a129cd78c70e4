/*
 * Bridges Unity scripts and the GWADBox ad SDK through one Fragment attached to Unity's current
 * activity. Unity first gets the shared instance with GetInstance, which creates and attaches the
 * fragment, then calls initialize to register the ad and banner listeners. The show and hide
 * methods pass Unity's current activity to GWADBox. Each SDK event comes back through a matching
 * callback method, which calls UnitySendMessage on the GameObject named GWADUnityMgr, using the
 * callback's own name as the method and the ad id as the message. Activity lifecycle events reach
 * the fragment and are forwarded to GWADBox.
 */
package com.brineria.gameworks_adsdk.gwadsdkunitybridge;

import android.app.Activity;
import android.app.Fragment;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.unity3d.player.UnityPlayer;

//用以连接Unity3D与NativeAD-Android插件
public class UnityBridge extends Fragment
{
	//SDK入口实例
	static private UnityBridge Instance = null ;
	//Unity GameObject名字
	static private final String gameobjectName = "GWADUnityMgr" ;

	private Activity mActivity;

	/**
	 * Must first be called once UnityPlayer.currentActivity is set, because that activity is used
	 * to attach the fragment and is stored in mActivity; later calls return the same instance,
	 * since it is never cleared.
	 */
	static public UnityBridge GetInstance()
	{
		if( UnityBridge.Instance == null )
		{
			UnityBridge.Instance = new UnityBridge();

			//将自身作为Fragment绑定到UnityPlayer的Activity上，以接收生命周期回调
			UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(UnityBridge.Instance, "GWADUnityMgr").commit();
			
			GLog.Log("AD SDK UnityBridge：init Instance");
			UnityBridge.Instance.mActivity = UnityPlayer.currentActivity;
		}

		return UnityBridge.Instance;
	}

	//供Unity侧代码调用
	public void initialize()
	{
		// Takes UnityPlayer.currentActivity directly, because getActivity() returns null until the
		// transaction committed in GetInstance has executed.
		GWADBox.initialize( UnityPlayer.currentActivity );
		// Each SDK event is relayed to the same-named ...Callback method below, which turns it
		// into a Unity message.
		GWADBox.setAdListener(new IGameworksADShowListener() {
			@Override
			public void onShowSuccess(String adid) {
				onShowSuccessCallback(adid);
			}

			@Override
			public void onShowFailed(String adid, String msg) {
				onShowFailedCallback(adid, msg);
			}

			@Override
			public void onADComplete(String adid) {
				onADCompleteCallback(adid);
			}

			@Override
			public void onADClick(String adid) {
				onADClickCallback(adid);
			}

			@Override
			public void onADClose(String adid) {
				onADCloseCallback(adid);
			}
		});

		GWADBox.setBannerListener(new IGameworksADBannerListener() {
			@Override
			public void onBannerShow(String adid) {
				onBannerShowCallback(adid);
			}

			@Override
			public void onBannerClose(String adid) {
				onBannerCloseCallback(adid);
			}

			@Override
			public void onBannerError(String adid) {
				onBannerErrorCallback(adid);
			}
		});
	}

	public void enableDebugOutput()
	{
		GWADBox.enableDebugOutput();
	}
	
	public void setBannerLayoutGravity(int gravity){
		GWADBox.setBannerLayoutGravity( gravity );
	}

	public void showBannerAd()
	{
		GWADBox.showBannerAd(UnityPlayer.currentActivity);
	}

	public void hideBannerAd()
	{
		GWADBox.hideBannerAd(UnityPlayer.currentActivity);
	}

	public void showInterstitialAd()
	{
		GWADBox.showInterstitialAd(UnityPlayer.currentActivity);
	}

	public void showVideoAd()
	{
		GWADBox.showVideoAd(UnityPlayer.currentActivity);
	}

	public void showTestPanel()
	{
		GWADBox.showTestPanel(UnityPlayer.currentActivity);
	}

	public void onBannerShowCallback(final String adid){
		GLog.Log( "onBannerShowCallback:" + adid );
		// A GameObject with the exact name in gameobjectName must exist in the Unity scene, or the
		// message has no receiver.
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerShowCallback", adid );
	}
	public void onBannerCloseCallback( final String adid ){
		GLog.Log( "onBannerCloseCallback:" + adid );
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerCloseCallback", adid );
	}
	public void onBannerErrorCallback( final String adid ){
		GLog.Log( "onBannerErrorCallback:" + adid );
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerErrorCallback", adid );
	}

	public void onShowSuccessCallback( final String adid ){
		GLog.Log( "onShowSuccessCallback:" + adid );
		UnityPlayer.UnitySendMessage( gameobjectName, "onShowSuccessCallback", adid );
	}
	/**
	 * Only adid is sent to Unity; err goes to the log alone.
	 */
	public void onShowFailedCallback(final String adid, final String err ){
		GLog.Log( "onShowFailedCallback:" + adid + "," + err );
		UnityPlayer.UnitySendMessage( gameobjectName, "onShowFailedCallback", adid );
	}
	/**
	 * Unlike the other callbacks, complete and click events are sent to Unity without a log line.
	 */
	public void onADCompleteCallback( final String adid ){
		UnityPlayer.UnitySendMessage( gameobjectName, "onADCompleteCallback", adid );
	}
	public void onADClickCallback( final String adid ){
		UnityPlayer.UnitySendMessage( gameobjectName, "onADClickCallback", adid );
	}
	public void onADCloseCallback( final String adid ){
		GLog.Log( "onADCloseCallback:" + adid );
		UnityPlayer.UnitySendMessage( gameobjectName, "onADCloseCallback", adid );
	}

	/**
	 * Each lifecycle override calls super first, then forwards to GWADBox with getActivity(), the
	 * activity the fragment was attached to in GetInstance.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GWADBox.onStart( this.getActivity() );
    }

	@Override
    public void onStop() {
		super.onStop();
		GWADBox.onStop( this.getActivity() );
    }

	@Override
    public void onPause() {
		super.onPause();
		GWADBox.onPause( this.getActivity() );
    }
    
	@Override
    public void onResume() {
		super.onResume();
		GWADBox.onResume( this.getActivity() );
    }
    
	@Override
    public void onDestroy() {
		super.onDestroy();
		GWADBox.onDestroy( this.getActivity() );
    }

}
