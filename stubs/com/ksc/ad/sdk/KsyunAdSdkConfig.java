// Stand-in for the Kingsoft ad SDK's settings (com.ksc.ad.sdk.KsyunAdSdkConfig): they change nothing in the
// stand-in.
package com.ksc.ad.sdk;

public class KsyunAdSdkConfig {
    public void setSdkEnvironment(int environment) {
    }

    public void setEnabeSdkRequestPermission(boolean enable) {
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
    }
}
