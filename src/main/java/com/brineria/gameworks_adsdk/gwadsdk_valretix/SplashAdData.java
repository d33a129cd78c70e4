/*
 * Serializable record of one splash request: app and placement ids, the slot type, and a result
 * code that starts as RET_CODE_IDLE.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import java.io.Serializable;

public class SplashAdData implements Serializable{
	
    public static final int SPLASH_SLOT_TYPE_INST = 9001;  /** 插屏 **/
    public static final int SPLASH_SLOT_TYPE_VIDEO = 9000; /** 视频 **/
    
    public static final int RET_CODE_IDLE = -1;
    public static final int RET_CODE_SHOW_SUCCESS = 0;
    public static final int RET_CODE_SHOW_FAIL = 1;
    public static final int RET_CODE_NETWORK_ERROR = 2;
    
	public String appid; //application id
	public String placementid;
	public int splashSlotType;//所请求的开屏广告类型
	public int retCode;//广告请求是否正常
	
	public SplashAdData()
	{
		// Zero matches neither slot constant, so an unset type takes neither the inst nor the
		// video branch in the plugin.
		splashSlotType = 0;
		retCode = RET_CODE_IDLE;
	}
	
}
