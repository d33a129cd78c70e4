package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brineria.gameworks_payment_java.sgame.SGame;
import com.brineria.gameworks_payment_java.utility.GLog;

// 支付模块入口，接收宿主Activity的生命周期
public class Elysium {
    /** Manifest meta-data that holds the expected signing fingerprint. */
    static final String META_FINGERPRINT = "gameworks_fingerprint";
    private static final int SAFE_CHECK_DELAY = 5000;

    public static Activity CurrentActivity;

    public static void Initalize(Activity activity) {
        CurrentActivity = activity;
        ChannelStoreManager.GetInstance().Initalize(activity);
        GLog.Log("Elysium", "Initalize");
    }

    public static void EnableDebug(boolean enable) {
        GLog.EnableDebugOutput(enable);
    }

    // 签名校验：与清单中登记的指纹不符则清除数据并退出
    public static void FastSafeCheck() {
        String expected = "";
        try {
            ApplicationInfo info = CurrentActivity.getPackageManager().getApplicationInfo(
                    CurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(META_FINGERPRINT) != null) {
                expected = info.metaData.getString(META_FINGERPRINT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SGame.CheckFingerprintTimer(CurrentActivity, expected, SAFE_CHECK_DELAY);
    }

    public static void onActivityStart() {
        GLog.Log("Elysium", "onActivityStart");
    }

    public static void onActivityStop() {
        GLog.Log("Elysium", "onActivityStop");
        ChannelStoreManager.GetInstance().GetPaymentController().SaveInventory();
    }

    public static void onActivityPause() {
        GLog.Log("Elysium", "onActivityPause");
    }

    public static void onActivityResume() {
        GLog.Log("Elysium", "onActivityResume");
    }

    public static void onActivityDestroy() {
        GLog.Log("Elysium", "onActivityDestroy");
    }
}
