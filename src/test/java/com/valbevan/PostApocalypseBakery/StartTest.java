package com.valbevan.PostApocalypseBakery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchReachesMainActivityWithAdBoxConfigured() {
        GameMainActivity main = AppHost.launch();
        assertNotNull(main);
        assertEquals(1, StandInServer.hits("/api/adc/").size());
        // the network config (stand-in data) overrides the asset's priority 2
        assertEquals("3", GWADLocalData.GetInstance().readProperty("valretix.inst.adpriority", null));
        assertEquals("valretix", GWADLocalData.GetInstance().getAdSrv().get(0));
    }

    @Test
    public void splashShowsImageSwallowsBackAndStaysWhenDenied() {
        Activity splash = AppHost.launchSplash();
        ImageView image = splash.findViewById(R.id.splashView);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        AppHost.idle(3000);
        assertTrue(AppHost.answerPermissions(splash, false));
        assertEquals("存储权限申请被拒绝，应用程序可能无法正常启动", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void adBoxAsksAgainOnTheNextStartAfterADenial() {
        Activity splash = AppHost.launchSplash();
        // The game started without the splash (its task restored), so the ad box asks itself; denied.
        Intent game = new Intent(splash, GameMainActivity.class);
        assertTrue(AppHost.answerPermissions(AppHost.start(game).get(), false));
        GameMainActivity again = (GameMainActivity) AppHost.start(game).get();
        assertTrue(AppHost.answerPermissions(again, true));
        File cache = new File(again.getFilesDir(), GWADConsts.GWAD_DATA_CACHE_CONFIG);
        AppHost.waitFor(cache::exists, 10000);
    }

    @Test
    public void backOnceInGameShowsExitToast() {
        GameMainActivity main = AppHost.launch();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出键离开游戏", ShadowToast.getTextOfLatestToast());
    }

    /** An activity whose assets hold no GWADAppConfig.json. */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void adBoxWithoutConfigAssetStaysOff() {
        AppHost.reset();
        AppHost.startServer();
        Activity activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        GWADBox.initialize(activity);
        GWADBox.showInterstitialAd(activity);
        AppHost.idle(3000);
        assertTrue(StandInServer.hits().isEmpty());
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GWADsdk")) {
            refused |= item.msg.contains("Please call GWADManager preload. initialize first");
        }
        assertTrue(refused);
    }
}
