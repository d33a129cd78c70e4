// Stand-in for the Kingsoft ad SDK's ad event listener (com.ksc.ad.sdk.IKsyunAdListener).
package com.ksc.ad.sdk;

public interface IKsyunAdListener {
    void onShowSuccess(String adSlotId);

    void onShowFailed(String adSlotId, int errorCode, String errorMessage);

    void onADComplete(String adSlotId);

    void onADClick(String adSlotId);

    void onADClose(String adSlotId);
}
