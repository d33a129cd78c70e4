// Stand-in for the Vungle ad SDK's init listener (com.vungle.publisher.VungleInitListener).
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
