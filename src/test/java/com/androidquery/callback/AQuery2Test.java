package com.androidquery.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AQuery2Test {

    @Test
    public void loadsServedImageIntoImageViewThenFromMemory() throws Exception {
        StandInServer.reset();
        String url = StandInServer.start() + "aquery/bread.png";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        new AQuery2(view).image(url);
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable loaded = (BitmapDrawable) view.getDrawable();
        assertNotNull(loaded);
        assertEquals(16, loaded.getBitmap().getWidth());

        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        new AQuery2(again).image(url);
        assertSame(loaded.getBitmap(), ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(1, StandInServer.hits("/aquery/bread.png").size());
    }
}
