// Stand-in for the Kingsoft ad SDK's load listener (com.ksc.ad.sdk.IKsyunAdLoadListener).
package com.ksc.ad.sdk;

public interface IKsyunAdLoadListener {
    void onAdInfoSuccess();

    void onAdInfoFailed(int errorCode, String errorMessage);

    void onAdLoaded(String adSlotId);
}
