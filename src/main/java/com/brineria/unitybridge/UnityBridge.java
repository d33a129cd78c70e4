/*
 * A single headless Fragment that lets Unity scripts drive a payment store manager and receive its
 * results. GetInstance creates it on first use, attaches it to Unity's current activity, and
 * stores the ChannelStoreManager singleton and that activity. It then initializes the manager,
 * registers itself as the payment callback and sets the environment. Requests from Unity pass
 * through the public methods to the manager or its payment controller. Results come back through
 * the On*Callback methods, which forward a string to Unity. The request methods depend on fields
 * that only GetInstance sets, so GetInstance must run before any of them.
 */
package com.brineria.unitybridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.IPaymentRequest;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.unity3d.player.UnityPlayer;

public class UnityBridge extends Fragment implements IPaymentCallback, IPaymentRequest {
    /**
     * Set only by GetInstance; every later call returns this same object.
     */
    private static UnityBridge Instance = null;
    private ChannelStoreManager mChannelStoreManager;
    private Activity mActivity;

    public static UnityBridge GetInstance() {
        if (Instance == null) {
            Instance = new UnityBridge();
            // Added under a tag with no view; commit() schedules the transaction instead of
            // running it at once.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, "GWPaymentUnityBridge").commit();

            GLog.Log("GameworkPaymentMgr","init Instance" );
            Instance.mChannelStoreManager = ChannelStoreManager.GetInstance();
            Instance.mActivity = UnityPlayer.currentActivity;

            // Order matters: the manager is initialized with the activity first, then Initalize
            // registers this object with the manager's payment controller, then SetEnvironment
            // runs on that controller.
            Instance.mChannelStoreManager.Initalize(Instance.mActivity);
            Instance.Initalize(Instance);
            Instance.SetEnvironment();
        }
        return Instance;
    }

    /**
     * Returns the manager's isPaymentEnabled flag, the same flag both PurchaseItem overloads check
     * before buying.
     */
    public boolean isLoaded() { return mChannelStoreManager.isPaymentEnabled; }

    //region 回调 CS
    @Override
    public void OnProcessPurchaseCallback(String json) {
        GLog.Log("GameworkPaymentMgr","OnProcessPurchaseCallback:" + json);
        // UnitySendMessage calls the method of the same name on the Unity GameObject
        // "GameworkPaymentAndroidMgr" with this string, and each callback below follows this
        // pattern.
        UnityPlayer.UnitySendMessage("GameworkPaymentAndroidMgr", "OnProcessPurchaseCallback", json);
    }

    @Override
    public void OnPurchaseFailedCallback(String s) {
        GLog.Log("GameworkPaymentMgr","OnPurchaseFailedCallback:" + s);
        UnityPlayer.UnitySendMessage("GameworkPaymentAndroidMgr", "OnPurchaseFailedCallback", s);
    }
    @Override
    public void OnRestoreCallback(String json) {
        UnityPlayer.UnitySendMessage("GameworkPaymentAndroidMgr", "OnRestoreCallback", json);
    }
    @Override
    public void OnRequestPurchaseCallback(String result) {
        UnityPlayer.UnitySendMessage("GameworkPaymentAndroidMgr", "OnRequestPurchaseCallback", result);
    }

    @Override
    public void OnPriceGetCallback(String priceTByJson) {
        // 空字符串时给一个默认返回值
        UnityPlayer.UnitySendMessage("GameworkPaymentAndroidMgr", "OnPriceGetCallback", priceTByJson.isEmpty() ? "{}" : priceTByJson);
    }

    //endregion

    //region 外部接口
    @Override
    public void Initalize(IPaymentCallback callback) {
        // Elysium receives Unity's current activity directly, both as its static field and for its
        // own initialization, before the payment controller registers the callback.
        Elysium.CurrentActivity = UnityPlayer.currentActivity;
        Elysium.Initalize(UnityPlayer.currentActivity);
        mChannelStoreManager.GetPaymentController().Initalize(callback);
    }

    @Override
    public void SetEnvironment() {
        mChannelStoreManager.GetPaymentController().SetEnvironment();
    }
    /**
     * The input is comma-separated text, not JSON: "productId,productName,payload,flag". For
     * example, "gem01,Gems,abc,TRUE" buys with isConsume true, and "gem01,Gems,abc,yes" buys with
     * false. Fields after the fourth are ignored, and a comma inside a field shifts every later
     * field.
     */
    public void PurchaseItem(String json)
    {
        if (mChannelStoreManager.isPaymentEnabled) {
            String []jsonArr = json.split(",");
            // More than three parts means at least four fields; with fewer, only an error is
            // logged.
            if (jsonArr.length > 3) {
                String productId = jsonArr[0];
                String productName = jsonArr[1];
                String playLoad = jsonArr[2];
                String channel = jsonArr[3];
                // The comparison ignores case, and any text other than "true" selects false.
                if(channel.toLowerCase().equals("true")) {
                    mChannelStoreManager.PurchaseItem(productId, productName, playLoad, true);
                }
                else {
                    mChannelStoreManager.PurchaseItem(productId, productName, playLoad, false);
                }
            }
            else
                GLog.LogError("UnityBridge", "PurchaseItem() Error , input data error," + json);
        }
        else
            GLog.LogError("UnityBridge","PurchaseItem() Error , isPaymentEnabled Not Enabled." +  json);
    }
    /**
     * The typed form of the string overload: same enabled check, no parsing.
     */
    @Override
    public void PurchaseItem(String productId, String productName, String playLoad, boolean isConsume) {
        if (mChannelStoreManager.isPaymentEnabled){
            mChannelStoreManager.PurchaseItem(productId, productName, playLoad, isConsume);
        }
        else
            GLog.LogError("UnityBridge","PurchaseItem() Error , isPaymentEnabled Not Enabled." +  productId);
    }

    @Override
    public void RestorePurchase() {
        // Restore, save and GetFakeDeviceCRC all go straight to the payment controller without
        // checking isPaymentEnabled.
        mChannelStoreManager.GetPaymentController().RestorePurchase();
    }

    @Override
    public void SaveInventory(){
        mChannelStoreManager.GetPaymentController().SaveInventory();
    }

    @Override
    public String GetFakeDeviceCRC()
    {
        return mChannelStoreManager.GetPaymentController().GetFakeDeviceCRC();
    }
    /**
     * Does nothing; all setup happens in GetInstance.
     */
    @Deprecated
    public void InitPlugin() {}

    public void EnablePaymentSandbox(boolean enable) {
        mChannelStoreManager.EnablePaymentSandbox(enable);
    }

    /**
     * Asks the payment controller for the price table; this method itself returns nothing.
     */
    public void GetPriceTable() {
        mChannelStoreManager.GetPaymentController().GetPriceTable();
    }
    //endregion

    public String ReadTextFileFromAssets(String filePath) {
        // Uses the stored activity as the context for reading the asset.
        return Utility.ReadTextFileFromAssets(mActivity, filePath);
    }
    public boolean GetNetworkAndIMEI(){
        // The result of GetFakeDeviceCRC is discarded; the return value reflects only network
        // connectivity.
        mChannelStoreManager.GetPaymentController().GetFakeDeviceCRC(); //获取一次
        return Utility.isNetworkConnected(mActivity);
    }

    public void ShowAlartDialog(final String pTitle, final String pDesc){
        // AlertDialog must be built and shown on the UI thread, so the work is posted to the
        // activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(pTitle);
                builder.setMessage(pDesc);
                // The only button just dismisses the dialog.
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    public void ShowAlertDialog(String title, String message) { //常规拼写，同时保留 ShowAlartDialog
        ShowAlartDialog(title,message);
    }
}
