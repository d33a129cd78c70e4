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
	 * Creates the single bridge on first call and attaches it as a headless fragment tagged
	 * "GWADUnityMgr" to UnityPlayer.currentActivity. The lifecycle overrides below then forward
	 * that activity's start, stop, pause, resume and destroy to GWADBox.
	 */
	static public UnityBridge GetInstance()
	{
		if( UnityBridge.Instance == null )
		{
			UnityBridge.Instance = new UnityBridge();

			//将自身作为Fragment绑定到UnityPlayer的Activity上，以接收生命周期回调
			UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(UnityBridge.Instance, "GWADUnityMgr").commit();
			
			GLog.Log("AD SDK UnityBridge：init Instance");
			// The lifecycle overrides use getActivity(), not mActivity, so they follow whatever
			// activity currently hosts the fragment.
			UnityBridge.Instance.mActivity = UnityPlayer.currentActivity;
		}

		return UnityBridge.Instance;
	}

	//供Unity侧代码调用
	public void initialize()
	{
		// Registers the listeners that relay ad and banner events to Unity. Without this call no
		// callback reaches the game object.
		GWADBox.initialize( UnityPlayer.currentActivity );
		GWADBox.setAdListener(new IGameworksADShowListener() {
			@Override
			public void onShowSuccess(String s) {
				onShowSuccessCallback(s);
			}

			@Override
			public void onShowFailed(String s, String s1) {
				onShowFailedCallback(s, s1);
			}

			@Override
			public void onADComplete(String s) {
				onADCompleteCallback(s);
			}

			@Override
			public void onADClick(String s) {
				onADClickCallback(s);
			}

			@Override
			public void onADClose(String s) {
				onADCloseCallback(s);
			}
		});

		GWADBox.setBannerListener(new IGameworksADBannerListener() {
			@Override
			public void onBannerShow(String d2) {
				onBannerShowCallback(d2);
			}

			@Override
			public void onBannerClose(String d2) {
				onBannerCloseCallback(d2);
			}

			@Override
			public void onBannerError(String d2) {
				onBannerErrorCallback(d2);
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

	/**
	 * Each callback sends Unity a message whose method name equals the Java method name, addressed
	 * to gameobjectName. Renaming one side without the other stops delivery.
	 */
	public void onBannerShowCallback(final String d2){
		GLog.Log( "onBannerShowCallback:" + d2 );
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerShowCallback", d2 );
	}
	public void onBannerCloseCallback( final String d2 ){
		GLog.Log( "onBannerCloseCallback:" + d2 );
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerCloseCallback", d2 );
	}
	public void onBannerErrorCallback( final String d2 ){
		GLog.Log( "onBannerErrorCallback:" + d2 );
		UnityPlayer.UnitySendMessage( gameobjectName, "onBannerErrorCallback", d2 );
	}

	public void onShowSuccessCallback( final String d2 ){
		GLog.Log( "onShowSuccessCallback:" + d2 );
		UnityPlayer.UnitySendMessage( gameobjectName, "onShowSuccessCallback", d2 );
	}
	/**
	 * Only the ad id d2 is sent to Unity; err goes to the log alone.
	 */
	public void onShowFailedCallback(final String d2, final String err ){
		GLog.Log( "onShowFailedCallback:" + d2 + "," + err );
		UnityPlayer.UnitySendMessage( gameobjectName, "onShowFailedCallback", d2 );
	}
	/**
	 * The complete and click callbacks forward without writing a debug log.
	 */
	public void onADCompleteCallback( final String d2 ){
		UnityPlayer.UnitySendMessage( gameobjectName, "onADCompleteCallback", d2 );
	}
	public void onADClickCallback( final String d2 ){
		UnityPlayer.UnitySendMessage( gameobjectName, "onADClickCallback", d2 );
	}
	public void onADCloseCallback( final String d2 ){
		GLog.Log( "onADCloseCallback:" + d2 );
		UnityPlayer.UnitySendMessage( gameobjectName, "onADCloseCallback", d2 );
	}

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
