/*
 * Contract for a splash strategy: parse a mediation response, choose and show a platform, and
 * receive lifecycle callbacks.
 */
package com.valretix.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

public interface SplashStrategy {
    public void parseData(Map<String, Object> mediationResponse);

    public void chosePlatformAndShow(AdData.AdInfo config);

    public void downloadResource(AdData.AdInfo config);

    public void load();

    void onPause();

    void onResume();

    void onDestory();
}
