// Stand-in for the Kingsoft ad SDK's init listener (com.ksc.ad.sdk.IKsyunAdInitResultListener).
package com.ksc.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {
    void onSuccess(Map<String, String> successData);

    void onFailure(int errorCode, String errorMessage);
}
