package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

public interface AdRequestStateListener {
	
	public void onRequestStart();
	
	public void onRequestSuccess(int adType, Map<String, Object> infos);
	
	public void onRequestFailed(int adType, ValretixAdsError errorCode);

}
