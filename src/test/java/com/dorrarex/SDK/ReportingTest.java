package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrarex.SDK.orm.SaveDefaultTrackDataItem;
import com.dorrarex.SDK.orm.SaveExposeDataItem;
import com.valbevan.PostApocalypseBakery.AppHost;
import com.valbevan.PostApocalypseBakery.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class})
public class ReportingTest {
    /** Video events whose report failed stay stored and go with the next report. */
    @Test
    public void failedEventReportIsKeptAndResent() throws Exception {
        SdkHost.reset();
        StandInServer.answer("/dorrarex/api/report", 500, "{\"status\":\"500\",\"message\":\"down\"}");
        StartTest.Listener listener = new StartTest.Listener();
        Activity player = SdkHost.playToEndCard(SdkHost.start(listener));
        VideoTest.find(player.getWindow().getDecorView(), TextView.class).performClick();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/report") == 3, 10000);
        assertTrue(SdkHost.rows(VideoAdEvent.class).size() > 0);
        assertEquals(1, SdkHost.hits("/dorrarex/api/sessionStart"));

        StandInServer.reset();
        Dorrarex.sharedInstance().releaseVideoController();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/report") == 1, 10000);
        SdkHost.waitForRows(VideoAdEvent.class, 0);
        assertTrue(StandInServer.hits("/dorrarex/api/report").get(0).body.contains("\"eventType\":104"));
    }

    /** An event stored while a report is on its way is not deleted with the reported ones. */
    @Test
    public void eventStoredDuringAReportIsKeptForTheNext() throws Exception {
        SdkHost.reset();
        SdkHost.start(new StartTest.Listener());
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        db.insert(new VideoAdEvent(1, 1, "e1", 1000L, 103, 15, 1, false, false, "p1"), null);
        SdkHost.waitForRows(VideoAdEvent.class, 1);
        StandInServer.reset();
        Dorrarex.sharedInstance().releaseVideoController();
        while (SdkHost.hits("/dorrarex/api/report") == 0) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        db.insert(new VideoAdEvent(1, 1, "e2", 2000L, 104, 15, 1, false, false, "p1"), null);
        while (SdkHost.rows(VideoAdEvent.class).size() != 1 || !"e2".equals(SdkHost.rows(VideoAdEvent.class).get(0).get("eventID"))) {
            Thread.sleep(20);
        }
        AppHost.idle(0);
        Thread.sleep(300);
        assertEquals("e2", SdkHost.rows(VideoAdEvent.class).get(0).get("eventID"));
    }

    /** A tracking URL that could not be sent is stored, and sent again after the next preload reply. */
    @Test
    public void failedTrackingUrlIsStoredAndResent() throws Exception {
        SdkHost.reset();
        StandInServer.answer("/dorrarex/track/start", 500, "down");
        SdkHost.playToEndCard(SdkHost.start(new StartTest.Listener()));
        SdkHost.waitForRows(SaveDefaultTrackDataItem.class, 1);

        StandInServer.reset();
        Dorrarex.sharedInstance().startPlayerLoader();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/track/start") == 1, 10000);
        SdkHost.waitForRows(SaveDefaultTrackDataItem.class, 0);
    }

    /**
     * A splash impression the server refused is kept to be sent again, unless its status says not
     * to (01202, 01204).
     */
    @Test
    public void refusedSplashImpressionIsKeptUnlessStatusSaysNot() throws Exception {
        SdkHost.reset();
        StandInServer.answer("/dorrarex/api/impressionSplashAD", 200, "{\"status\":\"01202\",\"message\":\"duplicate\"}");
        Activity activity = SdkHost.start(new StartTest.Listener());
        AppHost.waitFor(() -> SplashCache.canShow(activity), 10000);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Dorrarex.sharedInstance().playSplashAD(activity, container, new SplashTest.Listener());
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/impressionSplashAD") == 1, 10000);
        AppHost.idle(SplashView.SHOW_MILLIS);
        assertEquals(0, SdkHost.rows(SaveExposeDataItem.class).size());

        StandInServer.answer("/dorrarex/api/impressionSplashAD", 200, "{\"status\":\"1500\",\"message\":\"busy\"}");
        AppHost.waitFor(() -> SplashCache.canShow(activity), 10000);
        Dorrarex.sharedInstance().playSplashAD(activity, container, new SplashTest.Listener());
        SdkHost.waitForRows(SaveExposeDataItem.class, 1);

        StandInServer.reset();
        String token = (String) SdkHost.rows(SaveExposeDataItem.class).get(0).get("token");
        StandInServer.answer("/dorrarex/api/impressionSplashAD", 200, "{\"status\":\"0\",\"requestID\":\"" + token + "\"}");
        Dorrarex.sharedInstance().startPlayerLoader();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/impressionSplashAD") == 1, 10000);
        SdkHost.waitForRows(SaveExposeDataItem.class, 0);
    }

    /** Leaving the app ends the session, which is reported and then dropped from the store. */
    @Test
    public void pausedSessionIsReported() throws Exception {
        Activity activity = SdkHost.startWithPreload(new StartTest.Listener());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/sessionEnd") == 1, 10000);
        assertTrue(StandInServer.hits("/dorrarex/api/sessionEnd").get(0).body.contains("\"sessionStart\""));
        AppHost.waitFor(() -> Dorrarex.sharedInstance().getPrefsStore().getSessions().length() == 0, 10000);
    }

    /** A crash is written to a file before the app dies, and sent and deleted at the next preload. */
    @Test
    public void crashLogIsSentAtTheNextStart() throws Exception {
        SdkHost.startWithPreload(new StartTest.Listener());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File[] logs = CrashLogReporter.getCrashDir().listFiles();
        assertEquals(1, logs.length);

        Dorrarex.sharedInstance().checkFirstLaunch();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/exception") == 1 && !logs[0].exists(), 10000);
        assertTrue(StandInServer.hits("/dorrarex/api/exception").get(0).body.contains("boom"));
    }
}
