package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.PostApocalypseBakery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static class Listener implements DorrarexVideoADListener {
        final StringBuilder events = new StringBuilder();
        Map close;
        Map fail;

        public void dorraRexAdPlayability(boolean has) { events.append(has ? "playable " : "unplayable "); }
        public void dorraRexVideoADWillShow(Map m) { events.append("willShow "); }
        public void dorraRexVideoADDidShow(Map m) { events.append("didShow "); }
        public void dorraRexVideoADClose(Map m) { events.append("close "); close = m; }
        public void dorraRexVideoADShowFail(Map m) { events.append("fail "); fail = m; }
        public void dorraRexVideoADAction(Map m) { events.append("action "); }
    }

    /** Start: config from the server fills endpoints, settings and preferences, then the preload runs. */
    @Test
    public void startRequestsConfigThenPreloads() throws Exception {
        Listener listener = new Listener();
        SdkHost.startWithPreload(listener);
        PrefsStore prefs = Dorrarex.sharedInstance().getPrefsStore();
        assertEquals(SdkHost.APP_ID, prefs.getString("appid"));
        assertEquals("true", prefs.getString("firstLaunch"));
        assertEquals("standin-udid-1", prefs.getUDID());
        assertEquals("preloadADList", Endpoints.adsEndpoint);
        assertEquals(1, SdkHost.hits("/dorrarex/api/config"));
        assertTrue(Dorrarex.sharedInstance().isAdPlayable());
        assertTrue(listener.events.toString(), listener.events.toString().contains("playable"));
    }
}
