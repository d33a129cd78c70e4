package com.brineria.gameworks_payment_java;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import channelstore.ChannelStore;

/**
 * Drives the channel store and turns its answers into IPaymentCallback calls. Items bought without
 * consuming are kept as the inventory, which RestorePurchase reports.
 */
public class PaymentController implements IPaymentRequest, IStoreCallback {
    static final String INVENTORY_FILE = "GWPaymentInventory.dat";
    static final String PRICE_CONFIG = "GWPaymentConfig.json";

    private IPaymentCallback mCallback;
    private boolean mSandbox = false;
    private final List<String> mInventory = new ArrayList<String>();

    @Override
    public void Initalize(IPaymentCallback callback) {
        mCallback = callback;
        mInventory.clear();
        byte[] saved = Utility.LoadFromData(Elysium.CurrentActivity, INVENTORY_FILE);
        if (saved != null) {
            for (String id : new String(saved, Charset.forName("UTF-8")).split(",")) {
                if (!id.isEmpty()) {
                    mInventory.add(id);
                }
            }
        }
    }

    void setSandbox(boolean enable) {
        mSandbox = enable;
    }

    @Override
    public void SetEnvironment() {
        GLog.Log("PaymentController", "SetEnvironment: " + (mSandbox ? "sandbox" : "production"));
        ChannelStore.setSandbox(mSandbox);
    }

    @Override
    public void PurchaseItem(final String productId, String productName, final String playLoad, final boolean isConsume) {
        SendRequestPurchase(productId, productName, isConsume ? "consume" : "non-consume", playLoad);
        ChannelStore.pay(Elysium.CurrentActivity, productId, productName, playLoad, new ChannelStore.PayListener() {
            @Override
            public void onPaid(String id, String orderId, String receipt) {
                if (!isConsume && !mInventory.contains(id)) {
                    mInventory.add(id);
                    SaveInventory();
                }
                SendProcessPurchase(id, orderId, receipt);
            }

            @Override
            public void onFailed(String id, String error) {
                SendPurchaseFailed(id, error);
            }
        });
    }

    @Override
    public void RestorePurchase() {
        SendRestore(Utility.JsonSerialize(mInventory, false));
    }

    @Override
    public void SaveInventory() {
        if (Elysium.CurrentActivity == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : mInventory) {
            sb.append(id).append(',');
        }
        Utility.SaveToData(Elysium.CurrentActivity, sb.toString().getBytes(Charset.forName("UTF-8")), INVENTORY_FILE);
    }

    @Override
    public String GetFakeDeviceCRC() {
        return Utility.GetFakeDeviceCRC();
    }

    // 价格表：{商品ID: 价格(分)}，来自 assets/GWPaymentConfig.json
    public void GetPriceTable() {
        Map<String, String> prices = new LinkedHashMap<String, String>();
        String config = Utility.ReadTextFileFromAssets(Elysium.CurrentActivity, PRICE_CONFIG);
        if (!config.isEmpty()) {
            for (Map.Entry<String, String> item : Utility.JsonMapConverter(config).entrySet()) {
                prices.put(item.getKey(), Utility.ConvPriceToCent(item.getValue()));
            }
        }
        if (mCallback != null) {
            mCallback.OnPriceGetCallback(prices.isEmpty() ? "" : Utility.JsonSerialize(prices, false));
        }
    }

    @Override
    public void SendProcessPurchase(String iap_id, String orderID, String transactionReceipt) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("iap_id", iap_id);
        result.put("orderID", orderID);
        result.put("receipt", transactionReceipt);
        if (mCallback != null) {
            mCallback.OnProcessPurchaseCallback(Utility.JsonSerialize(result, false));
        }
    }

    @Override
    public void SendPurchaseFailed(String iap_id, String errorMsg) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("iap_id", iap_id);
        result.put("error", errorMsg);
        if (mCallback != null) {
            mCallback.OnPurchaseFailedCallback(Utility.JsonSerialize(result, false));
        }
    }

    @Override
    public void SendRestore(String msg) {
        if (mCallback != null) {
            mCallback.OnRestoreCallback(msg);
        }
    }

    @Override
    public void SendRequestPurchase(String iap_id, String pay_mode, String contract_type, String server_order_field) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("iap_id", iap_id);
        result.put("pay_mode", pay_mode);
        result.put("contract_type", contract_type);
        result.put("server_order_field", server_order_field);
        if (mCallback != null) {
            mCallback.OnRequestPurchaseCallback(Utility.JsonSerialize(result, false));
        }
    }
}
