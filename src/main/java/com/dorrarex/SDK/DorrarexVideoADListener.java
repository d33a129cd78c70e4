package com.dorrarex.SDK;

import java.util.Map;

/**
 * Rewarded video events. Maps carry "ADID"; close adds "playFinished" and "isClick", show-fail
 * "error" (an AD_PlayError).
 */
public interface DorrarexVideoADListener {
    void dorraRexAdPlayability(boolean hasDorraRexAD);

    void dorraRexVideoADWillShow(Map paramsMap);

    void dorraRexVideoADDidShow(Map paramsMap);

    void dorraRexVideoADClose(Map paramsMap);

    void dorraRexVideoADShowFail(Map paramsMap);

    void dorraRexVideoADAction(Map paramsMap);
}
