package com.zenlelix.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.valbevan.PostApocalypseBakery.AppHost;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TyrantdbGameTrackerTest {

    /** The JSON bodies posted to host + method, oldest first. */
    private static List<JSONObject> posts(String method) throws Exception {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (StandInServer.Hit hit : StandInServer.hits("/tyrantdb/" + method)) {
            posts.add(new JSONObject(URLDecoder.decode(hit.body, "UTF-8")));
        }
        return posts;
    }

    private static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject post : posts("event")) {
            if (post.getString("name").equals(name)) {
                found.add(post);
            }
        }
        return found;
    }

    private static void waitFor(String name, int count, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (events(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    @Test
    public void unityCallsPostUserEventsAndSessionTime() throws Exception {
        AppHost.reset();
        AppHost.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        TyrantdbGameTracker.init(activity, "bakery", "gw", "2.1.5", true);
        TyrantdbGameTracker.onResume(activity);
        TyrantdbGameTracker.setUser("u1", TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexFemale, 30, "Ann");
        TyrantdbGameTracker.setLevel(3);
        TyrantdbGameTracker.onEvent("bake", new JSONObject("{\"bread\":\"rye loaf\"}"));
        TyrantdbGameTracker.onChargeRequest("o1", "flour", 600, "CNY", 60, "alipay");
        TyrantdbGameTracker.onChargeSuccess("o1");
        // Init waits for the storage permission result before anything is posted.
        Thread.sleep(1200);
        assertTrue(StandInServer.hits("/tyrantdb/").isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(storage);
        TyrantdbGameTracker.onRequestPermissionsResult(154, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("charge", 2, 10000);

        List<JSONObject> identifies = posts("identify");
        assertEquals(3, identifies.size());
        JSONObject user = null;
        JSONObject mobile = null;
        for (JSONObject post : identifies) {
            JSONObject properties = post.getJSONObject("properties");
            if (post.getString("identify").equals("u1")) {
                user = properties;
            } else if (properties.has("user_count")) {
                assertEquals(1, properties.getInt("user_count"));
            } else {
                mobile = post;
            }
        }
        assertEquals("game_analysis-bakery", mobile.getString("index"));
        assertEquals("gw", mobile.getJSONObject("properties").getString("channel"));
        assertEquals(1, user.getInt("user_sex"));
        assertEquals(mobile.getString("identify"), user.getString("mobile_identify"));
        assertEquals(2, events("login").size());
        assertEquals(3, events("level").get(0).getJSONObject("properties").getInt("level"));
        assertEquals("rye loaf", events("custom_event").get(0).getJSONObject("properties").getString("bread"));
        assertEquals(600, events("charge").get(0).getJSONObject("properties").getLong("amount"));

        // A return within 30 s continues the session: only the last stop reports, with the time
        // since init.
        Thread.sleep(2000);
        TyrantdbGameTracker.onStop(activity);
        Thread.sleep(300);
        TyrantdbGameTracker.onResume(activity);
        Thread.sleep(500);
        TyrantdbGameTracker.onStop(activity);
        waitFor("play_game", 3, 33000);
        List<JSONObject> played = events("play_game");
        assertEquals(2, played.size());
        for (JSONObject post : played) {
            assertTrue(post.getJSONObject("properties").getLong("play_time") >= 2);
        }
    }
}
