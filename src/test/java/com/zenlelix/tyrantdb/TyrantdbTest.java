package com.zenlelix.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TyrantdbTest {

    @Test
    public void failedPostIsRetriedAndHoldsBackLaterPosts() throws Exception {
        StandInServer.reset();
        StandInServer.answer("/tyrantdb/identify", 500, "{}");
        Tyrantdb.setHost(StandInServer.start() + "tyrantdb/");
        Tyrantdb tyrantdb = new Tyrantdb();
        tyrantdb.setAccount(RuntimeEnvironment.getApplication(), "game_analysis-retry", "GameAnalysis", "game_user", false);
        tyrantdb.identify("u9");
        tyrantdb.event("login");

        long end = System.currentTimeMillis() + 10000;
        while (StandInServer.hits("/tyrantdb/identify").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(StandInServer.hits("/tyrantdb/identify").size() >= 2);
        assertTrue(StandInServer.hits("/tyrantdb/event").isEmpty());

        StandInServer.reset();
        end = System.currentTimeMillis() + 10000;
        while (StandInServer.hits("/tyrantdb/event").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(1, StandInServer.hits("/tyrantdb/identify").size());
        assertEquals(1, StandInServer.hits("/tyrantdb/event").size());
        assertTrue(StandInServer.hits("/tyrantdb/identify").get(0).body.contains("u9"));
    }
}
