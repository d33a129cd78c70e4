package com.brineria.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.unity.GameworkPaymentMgr;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import channelstore.ChannelStore;

@RunWith(RobolectricTestRunner.class)
public class PaymentBridgeTest {
    private Activity main;

    @Before
    public void launch() {
        main = AppHost.launch();
        ShadowLog.clear();
    }

    @After
    public void unpaid() {
        ChannelStore.setPaidForTest(false);
    }

    /** What Unity's "GameworkPaymentAndroidMgr" received, as "method:message". */
    private static List<String> unityReceived() {
        List<String> got = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage(GameworkPaymentAndroidMgr, ")) {
                got.add(item.msg.substring(44, item.msg.length() - 1).replaceFirst(", ", ":"));
            }
        }
        return got;
    }

    @Test
    public void purchaseWithStandInStoreFails() {
        UnityBridge.GetInstance().PurchaseItem("pab_coins_small,Coins,order-1,TRUE");
        List<String> got = unityReceived();
        assertEquals(2, got.size());
        assertTrue(got.get(0).startsWith("OnRequestPurchaseCallback:") && got.get(0).contains("\"contract_type\":\"consume\""));
        assertEquals("OnPurchaseFailedCallback:{\"iap_id\":\"pab_coins_small\",\"error\":\"unpaid\"}", got.get(1));
    }

    @Test
    public void legacyManagerRelaysToTheSameController() {
        final List<String> failed = new ArrayList<String>();
        GameworkPaymentMgr.GetInstance().Initalize(main, new com.brineria.gameworks_payment_java.IPaymentCallback() {
            public void OnProcessPurchaseCallback(String json) {}
            public void OnPurchaseFailedCallback(String json) { failed.add(json); }
            public void OnRestoreCallback(String json) {}
            public void OnRequestPurchaseCallback(String result) {}
            public void OnPriceGetCallback(String prices) {}
        });
        GameworkPaymentMgr.GetInstance().PurchaseItem("pab_coins_large", "Coins", "order-9", true);
        assertEquals("[{\"iap_id\":\"pab_coins_large\",\"error\":\"unpaid\"}]", failed.toString());
    }

    @Test
    public void paidNonConsumableIsRestoredAndSaved() {
        ChannelStore.setPaidForTest(true);
        UnityBridge.GetInstance().PurchaseItem("pab_remove_ads", "Remove ads", "order-2", false);
        UnityBridge.GetInstance().PurchaseItem("pab_coins_small", "Coins", "order-3", true);
        UnityBridge.GetInstance().RestorePurchase();
        List<String> got = unityReceived();
        assertTrue(got.get(1).startsWith("OnProcessPurchaseCallback:{") && got.get(1).contains("pab_remove_ads"));
        assertTrue(got.get(3).startsWith("OnProcessPurchaseCallback:{") && got.get(3).contains("pab_coins_small"));
        assertEquals("OnRestoreCallback:[\"pab_remove_ads\"]", got.get(4));
        UnityBridge.GetInstance().SaveInventory();
        assertEquals("pab_remove_ads,", new String(Utility.LoadFromData(main, "GWPaymentInventory.dat")));
    }

    @Test
    public void purchaseRefusedWhenDisabledOrMalformed() {
        UnityBridge.GetInstance().PurchaseItem("pab_coins_small,Coins,order-1,");
        ChannelStoreManager.GetInstance().isPaymentEnabled = false;
        UnityBridge.GetInstance().PurchaseItem("pab_coins_small,Coins,order-1,true");
        UnityBridge.GetInstance().PurchaseItem("pab_coins_small", "Coins", "order-1", true);
        assertTrue(unityReceived().isEmpty());
        assertFalse(UnityBridge.GetInstance().isLoaded());
    }

    @Test
    public void priceTableInCents() {
        UnityBridge.GetInstance().GetPriceTable();
        String got = unityReceived().get(0);
        assertTrue(got.startsWith("OnPriceGetCallback:"));
        java.util.Map<String, String> prices = Utility.JsonMapConverter(got.substring(19));
        assertEquals("99", prices.get("pab_coins_small"));
        assertEquals("899", prices.get("pab_coins_large"));
        assertEquals("1200", prices.get("pab_remove_ads"));
        assertEquals(3, prices.size());
    }

    @Test
    public void deviceFactsAndAssets() {
        assertTrue(UnityBridge.GetInstance().GetFakeDeviceCRC().matches("[0-9a-f]{8}"));
        assertTrue(UnityBridge.GetInstance().GetNetworkAndIMEI());
        assertTrue(UnityBridge.GetInstance().ReadTextFileFromAssets("GWPaymentConfig.json").contains("\"pab_remove_ads\": \"12\"\n"));
        assertEquals("", UnityBridge.GetInstance().ReadTextFileFromAssets("missing.txt"));
    }

    @Test
    public void dialogsAndShare() {
        UnityBridge.GetInstance().ShowAlertDialog("Title", "Message");
        AppHost.idle(0);
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        GWCoreUtils.showAlertDialog(main, "Hi", "There");
        AppHost.idle(0);
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.brineria.gwjniutils.gwcoreutils.R.id.material_dialog_title);
        assertEquals("Hi", title.getText().toString());

        GWCoreUtils.openShareDialog(main, "Share", "Hello");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unknownSignerIsCleanedAndKilled() throws Exception {
        File marker = new File(main.getFilesDir(), "marker");
        assertTrue(marker.createNewFile());
        AppHost.idle(5000);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(marker.exists());
    }
}
