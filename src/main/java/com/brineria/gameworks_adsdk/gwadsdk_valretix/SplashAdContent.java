/*
 * Inflates the Valretix splash layout once and exposes its root, the ad container, the countdown
 * label and the placeholder image, which SplashAdContentActivity uses as its content.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashAdContent {
	private Context mContext;
	private ViewGroup mConvertView;
	private FrameLayout mAdContainer;
	private TextView mtimeRemains;
	private ImageView mSplashHolder;
	
	public SplashAdContent(Context context)
	{
		mContext = context;
		initComponents();
	}
	
	private void initComponents()
	{
		// Views are inflated only while the root is null, so the getters always return the views
		// from that single inflation.
		if(mConvertView == null)
		{
			mConvertView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.valretix_splash_ad_container, null);
			mAdContainer = (FrameLayout)mConvertView.findViewById(R.id.valretix_splash_ad_container_layout);
			mtimeRemains = (TextView)mConvertView.findViewById(R.id.valretix_time_remains);
			mSplashHolder = (ImageView)mConvertView.findViewById(R.id.valretix_splash_holder_imageview);
		}
	}
	
	public ViewGroup getView()
	{
		return mConvertView;
	}
	
	public ViewGroup getAdContainer()
	{
		return mAdContainer;
	}
	
	public TextView getTimeRemainsLabel()
	{
		return mtimeRemains;
	}
	
	public ImageView getSplashHolder()
	{
		return mSplashHolder;
	}
}
