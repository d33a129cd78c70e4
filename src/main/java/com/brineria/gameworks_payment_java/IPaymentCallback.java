package com.brineria.gameworks_payment_java;

// 支付结果回调（Unity侧接收）
public interface IPaymentCallback {
    void OnProcessPurchaseCallback(String json);

    void OnPurchaseFailedCallback(String json);

    void OnRestoreCallback(String json);

    void OnRequestPurchaseCallback(String result);

    void OnPriceGetCallback(String priceTByJson);
}
