/*
 * Declares one close callback for a splash ad.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

public interface ISplashAdListener {
	public void onClose();
}
