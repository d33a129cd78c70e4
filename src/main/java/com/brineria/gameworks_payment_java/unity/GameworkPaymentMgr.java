/*
 * A lazily created singleton that exposes the payment API to the game side and forwards each call
 * to the controller returned by ChannelStoreManager.GetInstance().GetPaymentController(). Apart
 * from the instance it holds no state; only the two-argument Initalize also records the current
 * Activity in Elysium.CurrentActivity. The On...Callback entry points route through the matching
 * Send... methods, and RequestPurchase through SendRequestPurchase, so both paths reach the same
 * controller calls.
 */
package com.brineria.gameworks_payment_java.unity;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.IPaymentRequest;
import com.brineria.gameworks_payment_java.IStoreCallback;

@Deprecated
public class GameworkPaymentMgr extends Fragment implements IStoreCallback, IPaymentRequest {

    /**
     * Created on the first GetInstance call and reused afterwards; creation is a plain null check
     * without locking.
     */
    private static GameworkPaymentMgr Instance = null;

    /**
     * Builds the instance with new rather than through a FragmentManager, so here it is used as a
     * plain object, and the log line appears only once, when it is created.
     */
    public static GameworkPaymentMgr GetInstance() {
        if (Instance == null) {
            Instance = new GameworkPaymentMgr();
            Log.d("GameworkPaymentMgr", "init Instance");
        }

        return Instance;
    }


    @Override
    @Deprecated
    public void Initalize(IPaymentCallback paymentCallback) {
        ChannelStoreManager.GetInstance().GetPaymentController().Initalize(paymentCallback);
    }

    /**
     * Sets the shared activity before initializing the controller, so it is already in place while
     * initialization runs; the one-argument overload leaves Elysium.CurrentActivity as it was.
     */
    public void Initalize(Activity currAct, IPaymentCallback paymentCallback) {
        Elysium.CurrentActivity = currAct;
        ChannelStoreManager.GetInstance().GetPaymentController().Initalize(paymentCallback);
    }


    @Override
    @Deprecated
    public void SetEnvironment() {
        ChannelStoreManager.GetInstance().GetPaymentController().SetEnvironment();
    }

    @Override
    @Deprecated
    public void PurchaseItem(String iap_id, String pay_mode, String server_order_field, boolean is_sandbox) {
        ChannelStoreManager.GetInstance().GetPaymentController().PurchaseItem(iap_id, pay_mode, server_order_field, is_sandbox);
    }

    @Override
    @Deprecated
    public void RestorePurchase() {
        ChannelStoreManager.GetInstance().GetPaymentController().RestorePurchase();
    }

    @Override
    @Deprecated
    public void SaveInventory() {
        ChannelStoreManager.GetInstance().GetPaymentController().SaveInventory();
    }

    @Override
    @Deprecated
    public String GetFakeDeviceCRC() {
        // Returns whatever the controller reports, with no change made here.
        return ChannelStoreManager.GetInstance().GetPaymentController().GetFakeDeviceCRC();
    }

    @Deprecated
    public void OnProcessPurchaseCallback(String iap_id, String orderID, String transactionReceipt) {
        // Goes through SendProcessPurchase rather than calling the controller directly, so both
        // entry points share one path.
        SendProcessPurchase(iap_id, orderID, transactionReceipt);
    }

    @Deprecated
    public void OnPurchaseFailedCallback(String iap_id, String errorMsg) {
        SendPurchaseFailed(iap_id, errorMsg);
    }

    public void OnRestoreCallback(String msg) {
        SendRestore(msg);
    }

    /**
     * Arguments are passed in SendRequestPurchase order: item id, pay mode, contract type, then
     * server order field; PurchaseItem takes a different set, with a sandbox flag and no contract
     * type.
     */
    public void RequestPurchase(String iap_id, String pay_mode, String contract_type, String server_order_field) {
        SendRequestPurchase(iap_id, pay_mode, contract_type, server_order_field);
    }

    @Override
    @Deprecated
    public void SendProcessPurchase(String iap_id, String orderID, String transactionReceipt) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendProcessPurchase(iap_id, orderID, transactionReceipt);
    }

    @Override
    @Deprecated
    public void SendPurchaseFailed(String iap_id, String errorMsg) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendPurchaseFailed(iap_id, errorMsg);
    }

    @Override
    @Deprecated
    public void SendRestore(String msg) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendRestore(msg);
    }

    @Override
    @Deprecated
    public void SendRequestPurchase(String iap_id, String pay_mode, String contract_type, String server_order_field) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendRequestPurchase(iap_id, pay_mode, contract_type, server_order_field);
    }
}
