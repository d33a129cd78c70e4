package com.zenrimex.android.sdk.ads.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrimex.android.sdk.ads.YumiServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerIdRequestTest extends YumiServerTest {
    private final List<Integer> ids = new ArrayList<>();

    @Test
    public void partnerIdIsFetchedOnceAndCachedForTheDay() {
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        await(() -> ids.size() == 1);
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        assertEquals(List.of(7, 7), ids);
        assertEquals(1, StandInServer.hits("/zenrimex/api").size());
        assertEquals("cornid=app-key", StandInServer.hits("/zenrimex/api").get(0).query);
    }

    @Test
    public void failedAnswersAreRetriedTenSecondsLater() {
        StandInServer.answer("/zenrimex/api", 200, "{\"errcode\":500,\"data\":{}}");
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        // the failed answer has been handled (the retry is scheduled) before the server answers again
        await(() -> ShadowLog.getLogsForTag("PartnerIdRequest").stream().anyMatch(l -> l.msg.contains("errcode is not 200")));
        StandInServer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(0, StandInServer.hits("/zenrimex/api").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> ids.size() == 1);
        assertEquals(List.of(7), ids);
    }
}
