package com.valbevan.PostApocalypseBakery;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The device's media framework for the host: a video the app downloaded (a file there is) or streams
 * (http, https) is {@link #LENGTH_MILLIS} long and {@link #WIDTH}x{@link #HEIGHT}, unless a test says
 * otherwise ({@code ShadowMediaPlayer.addMediaInfo}, {@code ShadowMediaMetadataRetriever.addMetadata}).
 * A MediaPlayer prepares and plays it on the main looper's clock; a VideoView ({@link Video}) prepares
 * once it has it, plays when started and reports its completion at the end. Test classes that play
 * video name the shadows: {@code @Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class})}.
 */
public final class DeviceMedia {
    public static final int LENGTH_MILLIS = 15000;
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private DeviceMedia() {}

    /** Sets the media up for this test's app (Robolectric drops it between tests). */
    public static void install() {
        install(LENGTH_MILLIS);
    }

    /** As {@link #install()}, with videos {@code lengthMillis} long. */
    public static void install(int lengthMillis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> exists(source) ? new ShadowMediaPlayer.MediaInfo(lengthMillis, 0) : null);
    }

    private static boolean exists(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return true;
        }
        return new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s).isFile();
    }

    /** Lets {@code millis} ms pass on the main looper's clock and in real time alike, as while a video plays. */
    public static void play(long millis) {
        for (long t = 0; t < millis; t += 100) {
            AppHost.idle(Math.min(100, millis - t));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A VideoView that plays its video through a MediaPlayer, as on a device. */
    @Implements(VideoView.class)
    public static class Video extends ShadowVideoView {
        private MediaPlayer player;
        private boolean prepared;
        private boolean playing;

        @Implementation
        @Override
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            open(path);
        }

        @Implementation
        @Override
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            open(uri.toString());
        }

        private void open(String source) {
            release();
            MediaPlayer mp = player = new MediaPlayer();
            new Handler(Looper.getMainLooper()).post(() -> prepare(mp, source));
        }

        private void prepare(MediaPlayer mp, String source) {
            if (mp != player) {
                return;
            }
            try {
                mp.setDataSource(source);
                mp.prepare();
            } catch (Exception e) {
                release();
                if (getOnErrorListener() != null) {
                    getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            prepared = true;
            setDuration(mp.getDuration());
            mp.setOnCompletionListener(done -> {
                playing = false;
                if (getOnCompletionListener() != null) {
                    getOnCompletionListener().onCompletion(done);
                }
            });
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(mp);
            }
            if (playing && mp == player && !mp.isPlaying()) {
                mp.start();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
            }
            player = null;
            prepared = false;
            playing = false;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            playing = true;
            if (prepared && !player.isPlaying()) {
                player.start();
            }
        }

        @Implementation
        @Override
        protected void pause() {
            super.pause();
            playing = false;
            if (prepared && player.isPlaying()) {
                player.pause();
            }
        }

        @Implementation
        @Override
        protected void stopPlayback() {
            super.stopPlayback();
            release();
        }

        @Implementation
        @Override
        protected void seekTo(int msec) {
            super.seekTo(msec);
            if (prepared) {
                player.seekTo(msec);
            }
        }

        @Implementation
        @Override
        protected boolean isPlaying() {
            return prepared && player.isPlaying();
        }

        @Implementation
        @Override
        protected int getCurrentPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }
    }

    /** Metadata of a video the device can play: its length and size. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private DataSource source;

        @Override
        public void setDataSource(DataSource dataSource) {
            super.setDataSource(dataSource);
            source = dataSource;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            ShadowMediaPlayer.MediaInfo info = source == null ? null : ShadowMediaPlayer.getMediaInfo(source);
            if (value != null || info == null) {
                return value;
            }
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(info.duration);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(WIDTH);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(HEIGHT);
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                    return "yes";
                default:
                    return null;
            }
        }
    }
}
