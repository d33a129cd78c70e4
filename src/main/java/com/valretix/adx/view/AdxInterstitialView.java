/*
 * Deprecated wrapper whose constructor at once starts the interstitial activity, passing the ad
 * info and block id as intent extras. The object keeps no state after that.
 */
package com.valretix.adx.view;

import android.app.Activity;
import android.content.Intent;

import com.valretix.adutil.parser.AdData;
import com.valretix.adx.AdxInterstitialActivity;

@Deprecated
public class AdxInterstitialView {
    private static final String TAG = "ValretixAds_AdxInterstitialView";

    public AdxInterstitialView(Activity activity, AdData.AdInfo adInfo, String blockId){
        startActivity(activity,adInfo,blockId);
    }

    private void startActivity(Activity activity,AdData.AdInfo adInfo,String blockId){
        // A null ad info or activity makes construction a silent no-op.
        if (adInfo == null || activity ==null){
            return;
        }
        Intent intent = new Intent(activity, AdxInterstitialActivity.class);
        intent.putExtra("extra_adinfo",adInfo);
        intent.putExtra("extra_block_id",blockId);
        activity.startActivity(intent);
    }


}
