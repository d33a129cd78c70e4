package com.brineria.gameworks_payment_java;

// 渠道商店结果，转成 IPaymentCallback 回调
public interface IStoreCallback {
    void SendProcessPurchase(String iap_id, String orderID, String transactionReceipt);

    void SendPurchaseFailed(String iap_id, String errorMsg);

    void SendRestore(String msg);

    void SendRequestPurchase(String iap_id, String pay_mode, String contract_type, String server_order_field);
}
