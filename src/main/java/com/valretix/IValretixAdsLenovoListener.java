package com.valretix;

/**
 * A video listener that is also told when the Lenovo platform starts its ad.
 */
public interface IValretixAdsLenovoListener extends IValretixAdsListener {

    void onLenovoStart(String blockId);
}
