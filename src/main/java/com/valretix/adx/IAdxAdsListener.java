/*
 * Callbacks for an ad block's lifecycle: start and ready carry the block id, errors carry a code
 * and message, and finish adds a state.
 */
package com.valretix.adx;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * 广告回调
 */
public interface IAdxAdsListener {

  public void onAdxAdsStart(String blockId);

  public void onAdxAdsError(ValretixAdsError errorCode, String errorMsg);

  public void onAdxAdsReady(String blockId);

  public void onAdxAdsFinish(String blockId, ValretixAds.FinishState state);
}
