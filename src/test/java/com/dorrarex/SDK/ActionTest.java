package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class})
public class ActionTest {
    /** Click action 1: the APK is fetched by the system DownloadManager and opened for install when done. */
    @Test
    public void downloadActionQueuesApkAndOpensInstaller() throws Exception {
        SdkHost.reset();
        SdkHost.answerWith("/dorrarex/api/preloadADList", "preloadADList.json", "\"actionType\": 0", "\"actionType\": 1");
        StartTest.Listener listener = new StartTest.Listener();
        Activity player = SdkHost.playToEndCard(SdkHost.start(listener));

        VideoTest.find(player.getWindow().getDecorView(), ImageView.class).performClick();
        AppHost.idle(0);
        assertTrue(listener.events.toString().contains("action"));
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        java.lang.reflect.Field downloads = com.dorrarex.SDK.download.manager.DownloadManager2.class.getDeclaredField("downloads");
        downloads.setAccessible(true);
        long id = ((java.util.Map<Long, String>) downloads.get(Dorrarex.sharedInstance().getDownloadManager())).keySet().iterator().next();
        DownloadManager.Request request = shadow.getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().startsWith(StandInServer.url() + "dorrarex/click?cid="));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idle(0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
