package com.jalnotra.video.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnotra.common.helper.MessageHelper;
import com.jalnotra.utils.CachePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VastCacheCallbackTest {
    private static final long MB = 1024L * 1024;
    private Context context;
    private VastCacheCallback cache;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cache = new VastCacheCallback(new VastManager(context, null));
        assertTrue(cache.ensureCacheDir());
    }

    private File cached(String name, long recordedSize, long time) throws Exception {
        File file = new File(CachePaths.videoCacheDir + name);
        new FileOutputStream(file).close();
        MessageHelper.savePreference(context, "local_dw_video", name, time + "_" + recordedSize);
        long total = MessageHelper.getPreferences(context, "local_dw_video").getLong("total_size", 0);
        MessageHelper.savePreference(context, "local_dw_video", "total_size", total + recordedSize);
        return file;
    }

    @Test
    public void oldestVideosAreEvictedUntilTheNewOneFitsIn20MB() throws Exception {
        File oldest = cached("a.mp4", 8 * MB, 1000);
        File middle = cached("b.mp4", 6 * MB, 2000);
        File newest = cached("c.mp4", 4 * MB, 3000);
        assertFalse(cache.ensureCacheSpace(20 * MB));
        assertTrue(cache.ensureCacheSpace(8 * MB));
        assertFalse(oldest.exists());
        assertTrue(middle.exists() && newest.exists());
        assertEquals(10 * MB, MessageHelper.getValue(context, "local_dw_video", "total_size"));
        assertTrue(cache.ensureCacheSpace(12 * MB));
        assertFalse(middle.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void aCachedFileCountsOnlyAtItsRecordedSize() throws Exception {
        File file = cached("d.mp4", 0, 1000);
        assertEquals(1, cache.checkLocalVideo("http://x/d", "d.mp4", 0));
        assertEquals(0, cache.checkLocalVideo("http://x/e", "e.mp4", 10));
        assertEquals(0, cache.checkLocalVideo("http://x/d", "d.mp4", 10));
        assertFalse(file.exists());
        assertNull(MessageHelper.getValue(context, "local_dw_video", "d.mp4"));
    }
}
