package com.zenrimex.android.sdk.ads.self.ads.callback;

/**
 * 广告回调
 *
 */
public interface AdCallback {
	
	/**
	 * 广告打开回调
	 */
	public void onOpen();
	
	/**
	 * 广告加载完成回调
	 */
	public void onLoad(String hasAD);
	
	/**
	 * 广告加载失败回调
	 * 
	 * @param adError 失败原因
	 */
	public void onFail(String adError);
	
	/**
	 * 广告点击回调
	 */
	public void onClick(String clickResult);
	
	/**
	 * 广告关闭回调
	 */
	public void onClose(String closeResult);
}
