/*
 * Contract for one splash adapter. It preloads with a SplashAdListener and then shows into a
 * container, while onResume, onPause and onDestory pass along the host activity's lifecycle.
 */
package com.valretix.inteface;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

public interface SplashPlatformInterface {

    void preload(Activity pActivity, String pOurAppId, String pOurBlockId,
                 String pThirdPartyAppId, String pThirdPartyBlockId,
                 SplashAdListener pSplashListener);
    int getStatusCode(String pThirdPartyBlockId);
    void show(ViewGroup pContainer,String pOurAppId,String pOuBlockId);
    void onResume();
    void onPause();
    void onDestory();
}
