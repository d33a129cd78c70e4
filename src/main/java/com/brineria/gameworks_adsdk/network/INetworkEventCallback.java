/*
 * Receives the string-map outcome of a network request, either success or failure.
 */
package com.brineria.gameworks_adsdk.network;

import java.util.Map;

public interface INetworkEventCallback {
    void OnSuccess(final Map<String,String> data );
    void OnFail(final Map<String,String> data );
};
