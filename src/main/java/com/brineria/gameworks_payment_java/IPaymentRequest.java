package com.brineria.gameworks_payment_java;

// 支付请求接口
public interface IPaymentRequest {
    void Initalize(IPaymentCallback callback);

    void SetEnvironment();

    void PurchaseItem(String productId, String productName, String playLoad, boolean isConsume);

    void RestorePurchase();

    void SaveInventory();

    String GetFakeDeviceCRC();
}
