/*
 * Plays a video ad inside a percent-sized, aspect-ratio-aware container and reports playback to an
 * AdCallback. The hosting Activity or Context must implement OnVideoCloseListener, which receives
 * container clicks. Setup runs in lifecycle order: newInstance stores settings in arguments,
 * onCreate reads them and picks the initial mute state, onCreateView builds and positions the
 * container, and onViewCreated adds the VideoView, progress bar, sound button and close button.
 * onPrepared starts playback and a progress task repeating every 300 ms on the shared handler,
 * which drives the close button, milestone callbacks and the early finish signal. Completion,
 * errors, the close button and onDestroy all converge on releaseMedia or the released flag, which
 * stop further work.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorrarex.SDK.layout.AspectLayout;
import com.dorrarex.SDK.layout.PercentLayoutHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Argument key under which the close delay in seconds is stored and read back.
     */
    private static String closeShowKey = "showclose";
    /**
     * Button size before scaling, about 28.33 dp; getScale shrinks it with the video.
     */
    private static float buttonSizeDp = 85f / 3f;
    /**
     * Margin before scaling, about 16.67 dp; layoutButtons uses half of its scaled pixel value.
     */
    private static float marginDp = 50f / 3f;
    private static float buttonAlpha = 0.8f;

    private String videoUrl;
    private ViewGroup container;
    private int closeDelaySecond;
    private float topMarginPercent;
    private float leftMarginPercent;
    private float aspectRatio;
    private float videoScale;
    /**
     * Arguments value where 0 means start muted; soundType can override it in onCreate.
     */
    private int ifMute;
    /**
     * 1 forces sound on and 2 forces mute at start; any other value keeps the result of ifMute.
     */
    private int soundType = 0;
    /**
     * When 1, a click on the container outside the video reports a close to the host.
     */
    private int videoClickSwitch = 0;
    /**
     * Set only after the first onPrepared; its null state tells onPrepared whether this is the
     * first preparation.
     */
    private MediaPlayer mediaPlayer;

    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Whole seconds played, refreshed by the progress task and reported on mute toggles and close.
     */
    private int currentSecond;
    private int durationSecond;
    private AdCallback videoListener;
    private Runnable progressUpdater;
    private ImageButton soundButton;
    private ImageButton closeButton;
    /**
     * Created with the constructing thread's Looper; releaseMedia clears its callbacks and sets it
     * to null.
     */
    private Handler handler = new Handler();
    private boolean muted;
    /**
     * Playback position in milliseconds captured in onPause and used by onResume to seek back.
     */
    private int savedPosition;
    /**
     * Once true, close button clicks are ignored.
     */
    private boolean released = false;
    /**
     * Each flag makes its milestone callback fire at most once per fragment.
     */
    private boolean reached25 = false;
    private boolean reached50 = false;
    private boolean reached75 = false;

    private OnVideoCloseListener fragmentListener;


    /**
     * Loads a button image sized for screen density: 160 dpi uses "_28", 320 dpi uses "_56", every
     * other density uses "_85". For example, "cl_sound_on" on a 320 dpi screen loads
     * "cl_sound_on_56px.png".
     */
    private Bitmap loadButtonBitmap(String assetName) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String scale;
        switch (metrics.densityDpi) {
            case 160:
                scale = "_28";
                break;
            case 320:
                scale = "_56";
                break;
            default:
                scale = "_85";
                break;
        }
        return AdUtils2.loadAssetBitmap(getActivity(), assetName + scale + "px.png");
    }

    /**
     * Packs every setting into the arguments Bundle so it survives fragment recreation; onCreate
     * reads them back. The close delay goes under closeShowKey and the video URL under "param1".
     */
    public static VideoFragment newInstance(String videoUrl, String closeShowVideo, int closeDelaySecond,
                                            float topMarginPercent, float leftMarginPercent, float aspectRatio,
                                            float videoScale, int ifMute, int videoClickSwitch, int soundType) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", videoUrl);
        args.putString("param2", closeShowVideo);
        args.putInt(closeShowKey, closeDelaySecond);
        args.putFloat("topMarginPercent", topMarginPercent);
        args.putFloat("leftMarginPercent", leftMarginPercent);
        args.putFloat("aspectRatio", aspectRatio);
        args.putFloat("videoScale", videoScale);
        args.putInt("ifMute", ifMute);
        args.putInt("videoClickSwitch", videoClickSwitch);
        args.putInt("soundType", soundType);
        fragment.setArguments(args);
        return fragment;
    }

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Returns ids from 1 to 16777215 (2^24 - 1), wrapping back to 1 after the top. The
     * compare-and-set loop retries when another thread advanced the counter in between, so
     * concurrent callers never get the same id within one cycle. For example, when the counter
     * holds 16777215, the caller receives 16777215 and the counter resets to 1.
     */
    public static int generateViewId() {
        int viewId;
        int newValue;
        int mask = (1 << 24) - 1;
        do {
            viewId = idCounter.get();
            newValue = viewId + 1;
            if (newValue > mask)
                newValue = 1;
        } while (!idCounter.compareAndSet(viewId, newValue));
        return viewId;
    }

    /**
     * Sets released first so close clicks become no-ops, then removes every pending handler task,
     * which stops the progress loop. It then stops the VideoView and releases the player. Each
     * reference is nulled, so later calls skip work already done.
     */
    private void releaseMedia() {
        released = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Positions the video container using its percent layout info; container must already hold
     * AspectLayoutParams, so this runs after onCreateView assigns them. Margins are applied only
     * when in [0, 1). videoScale 1 with both margins 0 fills the parent. Otherwise both margins 0
     * align top-left, and a scale in (0, 1] fixes one dimension: a wide ratio sets the width
     * percent and zeroes the height, and a narrow ratio does the opposite. For example, scale 0.8
     * with ratio 1.78 gives widthPercent 0.8.
     */
    private void applyLayout() {
        AspectLayout.AspectLayoutParams rlp = (AspectLayout.AspectLayoutParams) container.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo pInfo = rlp.getPercentLayoutInfo();
        if (topMarginPercent >= 0 && topMarginPercent < 1) pInfo.topMarginPercent = topMarginPercent;
        if (leftMarginPercent >= 0 && leftMarginPercent < 1) pInfo.leftMarginPercent = leftMarginPercent;
        if (videoScale == 1 && topMarginPercent == 0 && leftMarginPercent == 0) {
            pInfo.aspectRatio = 1f;
            pInfo.widthPercent = 1f;
            pInfo.heightPercent = 1f;
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            if (topMarginPercent == 0 && leftMarginPercent == 0) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            if (videoScale > 0 && videoScale <= 1) {
                pInfo.aspectRatio = aspectRatio;
                if (aspectRatio > 1) {
                    rlp.height = 0;
                    pInfo.widthPercent = videoScale;
                } else {
                    rlp.width = 0;
                    pInfo.heightPercent = videoScale;
                }
            }
        }
        // Centring is added only when neither percent margin is positive, so a positioned video
        // keeps its offset.
        if (pInfo.topMarginPercent > 0 || pInfo.leftMarginPercent > 0) {
            // do nothing
        } else {
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    /**
     * Acts only while a player exists and is playing, and only then swaps the icon; exceptions are
     * printed rather than thrown.
     */
    public void unmute() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(1.0f, 1.0f);
                soundButton.setImageBitmap(loadButtonBitmap("cl_sound_on"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setVideoListener(AdCallback listener) {
        this.videoListener = listener;
    }

    /**
     * Sizes the buttons and progress bar from getScale and pins them to the video: close at
     * top-right, sound at bottom-right, progress along the bottom edge. It needs videoView to
     * already have an id and all three views to be added to the container. For example, scale 0.8
     * gives buttons of about 22.7 dp and margins of about 6.7 dp. The progress bar height is never
     * below 2 px.
     */
    public void layoutButtons(boolean alignLeft) {
        // Close button
        AspectLayout.AspectLayoutParams closeLP = (AspectLayout.AspectLayoutParams) closeButton.getLayoutParams();
        closeLP.height = AdUtils2.convertDpToPx(getActivity(), buttonSizeDp * getScale());
        closeLP.width = AdUtils2.convertDpToPx(getActivity(), buttonSizeDp * getScale());

        // Sound button
        AspectLayout.AspectLayoutParams soundLP = (AspectLayout.AspectLayoutParams) soundButton.getLayoutParams();
        soundLP.height = AdUtils2.convertDpToPx(getActivity(), buttonSizeDp * getScale());
        soundLP.width = AdUtils2.convertDpToPx(getActivity(), buttonSizeDp * getScale());

        // Progress bar
        AspectLayout.AspectLayoutParams progressLP = (AspectLayout.AspectLayoutParams) progressBar.getLayoutParams();
        progressLP.height = AdUtils2.convertDpToPx(getActivity(), 2f * getScale()) > 2 ? AdUtils2.convertDpToPx(getActivity(), 2f * getScale()) : 2;
        progressLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Margins and alignment relative to the video
        closeLP.topMargin = AdUtils2.convertDpToPx(getActivity(), marginDp * getScale()) / 2;
        closeLP.rightMargin = AdUtils2.convertDpToPx(getActivity(), marginDp * getScale()) / 2;
        closeLP.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
        closeLP.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());

        soundLP.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
        soundLP.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
        soundLP.bottomMargin = AdUtils2.convertDpToPx(getActivity(), marginDp * getScale()) / 2;
        soundLP.rightMargin = AdUtils2.convertDpToPx(getActivity(), marginDp * getScale()) / 2;

        progressLP.addRule(RelativeLayout.ALIGN_LEFT, videoView.getId());
        progressLP.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
        progressLP.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
    }

    /**
     * Same guard as unmute: it does nothing unless the player exists and is playing.
     */
    public void mute() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(0.0f, 0.0f);
                soundButton.setImageBitmap(loadButtonBitmap("cl_sound_off"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the size factor for buttons. A nonzero videoScale wins. If one margin is 0, the other
     * nonzero margin gives 1 - margin, e.g. top 0.1 gives 0.9, and 0.8 is used when both are 0. If
     * both margins are nonzero, the smaller margin is used, e.g. top 0.2 and left 0.1 give 0.9. If
     * both are -1, the result is 0.8.
     */
    public float getScale() {
        float defaultScale = 0.8f;
        if (Math.abs(videoScale - 0f) != 0) {
            return videoScale;
        } else {
            if (Math.abs(topMarginPercent - 0f) == 0 || Math.abs(leftMarginPercent - 0f) == 0) {
                if (Math.abs(topMarginPercent - 0f) != 0) {
                    return 1 - topMarginPercent;
                } else if (Math.abs(leftMarginPercent - 0f) != 0) {
                    return 1 - leftMarginPercent;
                } else {
                    return defaultScale;
                }
            } else if (topMarginPercent != -1 || leftMarginPercent != -1) {
                float margin = (topMarginPercent - leftMarginPercent) > 0 ? leftMarginPercent : topMarginPercent;
                return 1 - margin;
            } else {
                return defaultScale;
            }
        }
    }

    /**
     * Builds the task that polls the VideoView every 300 ms and reschedules itself even after an
     * exception; only releaseMedia removing handler callbacks stops it.
     */
    public void initProgressUpdater() {
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    int curTime = videoView.getCurrentPosition();
                    int dur = videoView.getDuration();
                    currentSecond = curTime / 1000;
                    durationSecond = dur / 1000;
                    // The close button appears once the remaining whole seconds reach
                    // closeDelaySecond, e.g. a 30 s video with delay 5 shows it from second 25.
                    if (durationSecond - currentSecond <= closeDelaySecond) {
                        if (closeButton.getVisibility() != View.VISIBLE) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    } else if (durationSecond - currentSecond > closeDelaySecond) {
                        if (closeButton.getVisibility() != View.INVISIBLE) {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                    double percent = (double) curTime / (double) dur;
                    // Each milestone fires only while the fraction is inside its band; a jump past
                    // a whole band, such as from 0.2 to 0.55, skips that band's callback.
                    if (percent - 0.25f >= 0 && percent - 0.50f < 0) {
                        if (!reached25) {
                            reached25 = true;
                            videoListener.onProgress(0.25f);
                        }
                    }
                    if (percent - 0.50f >= 0 && percent - 0.75f < 0f) {
                        if (!reached50) {
                            reached50 = true;
                            videoListener.onProgress(0.5f);
                        }
                    }
                    if (percent - 0.75f >= 0 && percent - 1.0f < 0f) {
                        if (!reached75) {
                            reached75 = true;
                            videoListener.onProgress(0.75f);
                        }
                    }
                    progressBar.setProgress(curTime);

                    // Signals the ad as finished before the end: past 80% of whole seconds for
                    // videos over 10 s, and past 60% for videos of 1 to 10 s. For example, 12000
                    // ms needs second 9 and 8000 ms needs second 4. Videos shorter than 1 s never
                    // trigger it here.
                    if (!isFinishSent) {
                        if (dur / 1000 > 10 && (curTime / 1000 >= (int) (dur * 0.8) / 1000) ||
                                dur / 1000 > 0 && dur / 1000 <= 10 && (curTime / 1000 >= (int) (dur * 0.6) / 1000)) {
                            if (videoListener != null) {
                                videoListener.onAdClosed();
                            }
                            isFinishSent = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.postDelayed(progressUpdater, 300);
            }

            // Belongs to this runnable instance, so a new updater created by initProgressUpdater
            // starts with it cleared.
            boolean isFinishSent = false;
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the system also calls onAttach(Context), which sets the listener, so
        // this overload only handles older versions.
        if (!(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            return;
        }
        if (activity instanceof OnVideoCloseListener) {
            fragmentListener = (OnVideoCloseListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVideoCloseListener) {
            fragmentListener = (OnVideoCloseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports the full view and 100% progress before releasing the player.
        if (videoListener != null) {
            videoListener.onAdShown();
            videoListener.onProgress(1.0f);
        }
        releaseMedia();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys leave fields at their Java defaults, so an absent ifMute (0) starts the
        // video muted.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("param1");
            closeDelaySecond = getArguments().getInt(closeShowKey);
            if (getArguments().containsKey("topMarginPercent") == true)
                topMarginPercent = getArguments().getFloat("topMarginPercent", 0f);
            if (getArguments().containsKey("leftMarginPercent") == true)
                leftMarginPercent = getArguments().getFloat("leftMarginPercent", 0f);
            if (getArguments().containsKey("aspectRatio") == true)
                aspectRatio = getArguments().getFloat("aspectRatio", 1f);
            if (getArguments().containsKey("videoScale") == true)
                videoScale = getArguments().getFloat("videoScale", 1f);
            if (getArguments().containsKey("ifMute") == true)
                ifMute = getArguments().getInt("ifMute", 0);
            if (ifMute == 0) {
                muted = true;
            }
            if (getArguments().containsKey("soundType") == true)
                soundType = getArguments().getInt("soundType", 0);

            // soundType is applied after ifMute, so it overrides: 1 unmutes, 2 mutes.
            if (soundType == 1) {
                muted = false;
            } else if (soundType == 2) {
                muted = true;
            }

            if (getArguments().containsKey("videoClickSwitch") == true)
                videoClickSwitch = getArguments().getInt("videoClickSwitch", 0);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An outer full-size layout holds the positioned container; the container is stored in a
        // field so applyLayout and onViewCreated can reach it.
        AspectLayout main = new AspectLayout(getActivity());
        RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainLP);
        AspectLayout c = new AspectLayout(getActivity());
        AspectLayout.AspectLayoutParams lp = new AspectLayout.AspectLayoutParams(
                AspectLayout.AspectLayoutParams.WRAP_CONTENT,
                AspectLayout.AspectLayoutParams.WRAP_CONTENT);
        c.setLayoutParams(lp);
        this.container = c;
        main.addView(c);
        applyLayout();
        return main;
    }

    @Override
    public void onDestroy() {
        // Releasing before clearing the listener ensures no pending progress task runs after the
        // callback is gone.
        releaseMedia();
        this.videoListener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int i, int i1) {
        releaseMedia();
        if (videoListener != null) {
            videoListener.onError(new Error("MediaPlayer Error i = [" + i + "], i1 = [" + i1 + "]"));
        }
        return true;
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Saves the position before pausing so onResume can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Mutes the freshly prepared player when required and shows the sound-off icon to match.
        if (muted) {
            mp.setVolume(0f, 0f);
            soundButton.setImageBitmap(loadButtonBitmap("cl_sound_off"));
        }
        // A non-null stored player means this is a later preparation, such as after resuming. The
        // old player is released and replaced, and playback restarts only once the seek from
        // onResume completes.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = mp;
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    videoView.start();
                }
            });
        } else {
            // First preparation: report the duration in whole seconds, queue the 0% progress
            // callback, start the polling task and begin playback.
            if (videoListener != null) {
                videoListener.onStatusChanged(mp.getDuration() / 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoListener.onProgress(0f);
                    }
                });
            }
            mediaPlayer = mp;
            initProgressUpdater();
            handler.post(progressUpdater);
            videoView.start();
        }
        // The progress bar's max is the duration in milliseconds, matching the positions the
        // updater passes to setProgress.
        progressBar.setMax(mp.getDuration());
        progressBar.setVisibility(View.VISIBLE);
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved position of 0 means nothing to restore, so playback is left to onPrepared.
        if (savedPosition > 0 && videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            final Activity activity = getActivity();

            // The video needs a generated id because layoutButtons anchors the buttons and
            // progress bar to it.
            videoView = new VideoView(activity);
            try {
                // Generate a view id
                videoView.setId(generateViewId());
                // Set video url
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.requestFocus();
                videoView.setOnCompletionListener(VideoFragment.this);
                videoView.setOnErrorListener(VideoFragment.this);
                videoView.setOnPreparedListener(VideoFragment.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            container.addView(videoView);
            // Container clicks close the ad only when videoClickSwitch is 1.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoClickSwitch == 1) {
                        if (fragmentListener != null) {
                            fragmentListener.onVideoClose(true);
                        }
                    }
                }
            });

            // An empty listener makes the VideoView clickable, so taps on the video are consumed
            // there and never reach the container's close handler.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Read after addView so the params come from the container; only the full-screen case
            // is changed here, and the other cases keep the container's defaults.
            AspectLayout.AspectLayoutParams lp = (AspectLayout.AspectLayoutParams) videoView.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo pInfo = lp.getPercentLayoutInfo();

            if (videoScale == 1 && topMarginPercent == 0 && leftMarginPercent == 0) {
                pInfo.aspectRatio = 1f;
                pInfo.widthPercent = 1f;
                pInfo.heightPercent = 1f;
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setVisibility(View.GONE);
            container.addView(progressBar);

            soundButton = new ImageButton(activity);
            soundButton.setId(generateViewId());
            soundButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            soundButton.setBackgroundColor(Color.TRANSPARENT);
            soundButton.setPadding(0, 0, 0, 0);
            soundButton.setImageBitmap(loadButtonBitmap("cl_sound_on"));
            soundButton.setAlpha(buttonAlpha);
            container.addView(soundButton);

            closeButton = new ImageButton(activity);
            closeButton.setId(generateViewId());
            closeButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            closeButton.setVisibility(View.GONE);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setImageBitmap(loadButtonBitmap("cl_close_video"));
            closeButton.setAlpha(buttonAlpha);
            container.addView(closeButton);

            if (aspectRatio > 0) {
                layoutButtons(false);
            } else {
                layoutButtons(true);
            }

            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (muted) {
                        unmute();
                        muted = false;
                    } else {
                        mute();
                        muted = true;
                    }
                    if (videoListener != null)
                        videoListener.onResult(muted, currentSecond);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (released){
                        return;
                    }
                    // The close is handled after 700 ms: the released flag is set, and if a
                    // listener exists playback stops and the played seconds are reported.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            released = true;
                            try {
                                if (videoListener != null) {
                                    videoView.stopPlayback();
                                    videoListener.onCodeReceived(currentSecond);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 700);

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the host Activity or Context; receives true when a container click asks to
     * close the ad.
     */
    public interface OnVideoCloseListener {
        void onVideoClose(boolean close);
    }
}
