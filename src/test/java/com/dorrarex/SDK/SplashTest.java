package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    static class Listener implements SplashADEventListener {
        final StringBuilder events = new StringBuilder();
        AD_PlayError error;

        public void dorrarexSplashADDidShow(Map map) { events.append("didShow "); }
        public void dorrarexSplashADClosed(Map map) { events.append("closed "); }
        public void dorrarexSplashADSkip(Map map) { events.append("skip "); }
        public void dorrarexSplashADAction(Map map) { events.append("action "); }
        public void dorrarexSplashADShowFail(AD_PlayError error) { events.append("fail "); this.error = error; }
    }

    /** Splash: the cached image shows, its impression is reported, a tap is the action and closes it. */
    @Test
    public void cachedSplashShowsAndReportsImpressionAndClick() throws Exception {
        Activity activity = SdkHost.startWithPreload(new StartTest.Listener());
        AppHost.waitFor(() -> SplashCache.canShow(activity), 10000);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Listener listener = new Listener();

        Dorrarex.sharedInstance().playSplashAD(activity, container, listener);
        ImageView image = VideoTest.find(container, ImageView.class);
        assertNotNull(image);
        image.performClick();
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/clickSplashAD") > 0 && SdkHost.hits("/track/splash-click") > 0
                && SdkHost.hits("/dorrarex/api/impressionSplashAD") > 0, 10000);
        assertEquals("didShow action closed ", listener.events.toString());
        assertEquals(1, SdkHost.hits("/dorrarex/api/impressionSplashAD"));
        assertEquals(1, SdkHost.hits("/track/splash-impression"));
        assertEquals(0, container.getChildCount());
    }

    /** With no splash cached, the play fails and a new splash is requested. */
    @Test
    public void noCachedSplashFailsAndPreloadsOne() throws Exception {
        SdkHost.reset();
        StandInServer.answer("/dorrarex/api/requestSplashAD", 200, "{\"status\":\"1404\",\"message\":\"no splash\"}");
        Activity activity = SdkHost.start(new StartTest.Listener());
        int requested = SdkHost.hits("/dorrarex/api/requestSplashAD");
        Listener listener = new Listener();

        Dorrarex.sharedInstance().playSplashAD(activity, listener);
        assertEquals("fail ", listener.events.toString());
        assertEquals(PlayErrorCode.ERROR_NO_SPLASH_CACHE, listener.error.getCode());
        AppHost.waitFor(() -> SdkHost.hits("/dorrarex/api/requestSplashAD") > requested, 10000);
        assertTrue(requested > 0);
    }
}
