package com.jalnotra.video.web;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jalnotra.common.helper.MessageHelper;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.util.SignUtil;
import com.jalnotra.utils.CachePaths;
import com.jalnotra.utils.VideoCacheListener;
import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTMediaFile;
import com.jalnotra.video.vast.parser.MediaFileSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the media file that suits the screen and fetches videos into the cache.
 */
public final class RemoteFetcher implements MediaFileSelector {
    private Context context;

    public RemoteFetcher(Context context) {
        this.context = context;
    }

    /** The mp4 whose width is nearest the screen's, else the first file with a url. */
    @Override
    public VASTMediaFile pickMediaFile(List<VASTMediaFile> files) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screen = Math.max(dm.widthPixels, dm.heightPixels);
        VASTMediaFile best = null;
        for (VASTMediaFile f : files) {
            if (f.getUrl() == null || f.getUrl().length() == 0)
                continue;
            boolean mp4 = "video/mp4".equalsIgnoreCase(f.getType());
            if (best == null || mp4 && (!"video/mp4".equalsIgnoreCase(best.getType())
                    || Math.abs(f.getWidth() - screen) < Math.abs(best.getWidth() - screen)))
                best = f;
        }
        return best;
    }

    /** Linear creatives that have media files, in sequence order. */
    @Override
    public ArrayList filterCreatives(ArrayList creatives) {
        ArrayList<VASTCreative> kept = new ArrayList<VASTCreative>();
        for (Object c : creatives)
            if (!((VASTCreative) c).getMediaFiles().isEmpty())
                kept.add((VASTCreative) c);
        Collections.sort(kept, new Comparator<VASTCreative>() {
            @Override
            public int compare(VASTCreative a, VASTCreative b) {
                return a.getSequence() - b.getSequence();
            }
        });
        return kept;
    }

    /**
     * Caches the video of model index under a name made from its url, following the listener's
     * rules, and reports the local path or a VAST error code (402 fetch failed, 403 no room).
     */
    public void cacheVideo(int index, String url, VideoCacheListener listener) {
        String name = SignUtil.sign(url) + ".mp4";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            long size = conn.getContentLength();
            int local = listener.checkLocalVideo(url, name, size);
            if (local == 1) {
                listener.onVideoCached(index, CachePaths.videoCacheDir + name);
                return;
            }
            if (local == -1 || !listener.ensureCacheDir() || !listener.ensureCacheSpace(size)) {
                listener.onVideoCacheFailed(403);
                return;
            }
            File file = new File(CachePaths.videoCacheDir + name);
            InputStream in = conn.getInputStream();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                out.close();
                out = null;
            } finally {
                if (out != null) {
                    try { out.close(); } catch (Exception ignored) { }
                    file.delete();
                }
                try { in.close(); } catch (Exception ignored) { }
            }
            MessageHelper.savePreference(context, "local_dw_video", name, System.currentTimeMillis() + "_" + file.length());
            long total = MessageHelper.getPreferences(context, "local_dw_video").getLong("total_size", 0);
            MessageHelper.savePreference(context, "local_dw_video", "total_size", total + file.length());
            listener.onVideoCached(index, file.getAbsolutePath());
        } catch (Exception e) {
            AdNetworkUtil.log("video cache failed: " + url + " " + e);
            listener.onVideoCacheFailed(402);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
