package com.zenrimex.android.sdk.ads.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrimex.android.sdk.ads.YumiServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerIdRequestTest extends YumiServerTest {
    private final List<Integer> ids = new ArrayList<>();

    @Test
    public void partnerIdIsFetchedOnceAndCachedForTheDay() throws Exception {
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        await(() -> ids.size() == 1);
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        assertEquals(List.of(7, 7), ids);
        assertEquals(1, StandInServer.hits("/zenrimex/api").size());
        assertEquals("cornid=app-key", StandInServer.hits("/zenrimex/api").get(0).query);
    }

    @Test
    public void failedAnswersAreRetriedTenSecondsLater() throws Exception {
        StandInServer.answer("/zenrimex/api", 200, "{\"errcode\":500,\"data\":{}}");
        new PartnerIdRequest(activity, "app-key", ids::add).obtainPartnerId();
        await(() -> StandInServer.hits("/zenrimex/api").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        StandInServer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> ids.size() == 1);
        assertEquals(List.of(7), ids);
    }
}
