package com.brineria.gameworks_payment_java;

import android.app.Activity;

import com.brineria.gameworks_payment_java.utility.GLog;

// 渠道商店管理：持有支付控制器
public class ChannelStoreManager {
    private static ChannelStoreManager Instance = null;

    public boolean isPaymentEnabled = false;
    private final PaymentController mPaymentController = new PaymentController();

    public static synchronized ChannelStoreManager GetInstance() {
        if (Instance == null) {
            Instance = new ChannelStoreManager();
        }
        return Instance;
    }

    public void Initalize(Activity activity) {
        Elysium.CurrentActivity = activity;
        isPaymentEnabled = activity != null;
        GLog.Log("ChannelStoreManager", "Initalize, payment enabled: " + isPaymentEnabled);
    }

    public PaymentController GetPaymentController() {
        return mPaymentController;
    }

    public void PurchaseItem(String productId, String productName, String playLoad, boolean isConsume) {
        mPaymentController.PurchaseItem(productId, productName, playLoad, isConsume);
    }

    public void EnablePaymentSandbox(boolean enable) {
        mPaymentController.setSandbox(enable);
    }
}
