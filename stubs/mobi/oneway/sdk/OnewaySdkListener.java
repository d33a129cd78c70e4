// Stand-in for the Oneway ad SDK's listener (mobi.oneway.sdk.OnewaySdkListener).
package mobi.oneway.sdk;

public interface OnewaySdkListener {
    void onAdReady(String placementId);

    void onAdStart(String placementId);

    void onAdFinish(String placementId, OnewayVideoFinishType result);

    void onSdkError(OnewaySdkError error, String message);
}
