/*
 * Plays a cached ad video full screen, then shows an end page, and routes clicks to an APK
 * download, an app store, a browser, an in-app web view or a deep link while reporting each event.
 * onCreate takes the first ad entry from the SDK's config, builds every view in code and posts
 * UPDATEVIEW. updateView reads the local file's dimensions to pick the orientation, starts
 * playback and fires the start or replay callback. A background loop advances a 0–1000 progress
 * bar in steps sized from the duration and calls the reward callback at step 800; onPause stops it
 * and onResume restarts it. When the video completes or is closed, mHandler loads either an
 * unzipped local index.html with a JavaScript bridge or a remote or inline landing page, and CLOSE
 * restores the entry volume and finishes. mProgress, isPause and mHtmlState are shared by the
 * progress loop, the lifecycle methods and the click handlers.
 */
package com.valretix.adx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.listener.AdxAdShowListener;
import com.valretix.adx.listener.AdxJavaScriptListener;
import com.valretix.adx.view.AdxJavaScriptInterface;
import com.valretix.adx.view.ProgressBarView;
import com.valretix.adx.view.StateView;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.DensityUtil;
import com.valretix.common.utils.FileUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.common.utils.ToastUtil;
import com.valretix.common.utils.ZipUtil;
import com.valretix.config.VideoConfigManager;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.util.List;

/**
 *  
 *  desc: adx视频播放
 */
@SuppressLint("LongLogTag")
public class AdxVideoActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG	= "ValretixAds_ADXVideoActivity";
	/**
	 * Message codes for mHandler. Each code names one step of the screen flow, and that step runs
	 * on the main thread when the message is handled.
	 */
	private static final int UPDATEVIEW = 0x1;
	private static final int GENZIP = 0x2;
	private static final int HTML = 0x3;
	private static final int CLOSE = 0x4;
	private static final int WEBVIEW = 0x5;
	private static final int PROGRESS_UPDATE = 0x6;
	private static final int HTML_WEBVIEW = 0x7;
	
	/**
	 * The first ad entry from a clone of the SDK's ad data. If it stays null, onCreate reports a
	 * play failure and returns before any view exists.
	 */
	private  AdData.AdInfo mAdInfo;
	
    private AdxAdShowListener  mAdxAdShowListener;
	
    private AudioManager  mAudioManager;
	
	/**
	 * Created by a runnable posted 2 s after initViews, so it is null before then; loadHtml checks
	 * for that and returns.
	 */
	private WebView mWvLandingPage;
	private VideoView mVideoView;
    private ProgressBarView mProgressBarView;
    private RelativeLayout mLoadingPageParentView;//包含webview的父layout
    private RelativeLayout mVideoParentView;
	/**
	 * Playback position in milliseconds, saved in onPause and passed to seekTo in onResume.
	 */
	private int currentPlayTime = 0;
	/**
	 * Progress bar steps from 0 to 1000, written by the background loop and the main thread. -1 is
	 * the stop value that ends every running loop and blocks a resume from continuing it.
	 */
	private int mProgress 		= 0;
	/**
	 * The step value onPause computes from the saved position, copied back into mProgress by
	 * onResume.
	 */
	private int progressTemp 	= 0;
	/**
	 * True while the end page is on screen. onResume reads it and will not restart the video over
	 * the page.
	 */
	private boolean mHtmlState 	= false;
	/**
	 * When set, the progress loop keeps spinning without advancing. Click handlers and the
	 * mobile-data dialog set it whenever playback is paused.
	 */
	private boolean isPause 	= false;
	/**
	 * Marks a replay, so updateView fires the review callback instead of the start callback and
	 * the next prepare resets progress to 0.
	 */
	private boolean isReplay 	= false;
	/**
	 * Sleep per progress step in milliseconds: duration in ms divided by 1000, so the 1000 steps
	 * roughly span the video.
	 */
	private long mDelay 		= 0;
	private String mBlockId;
	/**
	 * Once true, the reward threshold check is skipped. It is set after the first reward and by
	 * replay, so a replay never triggers a second reward.
	 */
	private boolean isReplayReward 	= false;
	/**
	 * The progress step at which onVideoReward fires. With 1000 steps, 800 means about 80% of the
	 * duration.
	 */
	private int triggerReward 	= 800;
	/**
	 * "on" means the muted icon is shown and tapping unmutes; "off" means the opposite. It stays
	 * null when the mute button is not shown.
	 */
	private String mAudioState;
	/**
	 * Transparent full-screen overlay above the landing page. It carries the button1 id, so a tap
	 * on its empty area runs downloadVideo.
	 */
	private RelativeLayout mBtnControlParentView;
	/**
	 * CLOSE writes this value back even if the user muted or unmuted in between.
	 */
	private int mVolume = 0;//记录进入页面时的音量
    /**
     * Exists only when jumpType is 3, created by the delayed runnable in initSystemWebView.
     */
    private WebView mWvBrowser;
    private RelativeLayout mSystemWebViewParentView;//包含浏览器控件的父layout
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_BLOCK_ID = "extra_block_id";
    /**
     * Zero means there is no saved level to restore, so unmuting leaves the stream at 0.
     */
    private int mTempVolume = 0;//静音时记录静音前的音量
    /**
     * progressBarRefresh increments this and each loop keeps its own copy, so starting a new loop
     * makes every older loop exit at its next check.
     */
    private volatile int mProgressToken = 0;//当前有效的进度条线程标识
    
	/**
	 * Created with the implicit looper of the thread that builds the activity, the main thread, so
	 * every case below may touch views.
	 */
	private Handler mHandler = new Handler(){
		@SuppressLint("LongLogTag")
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "handleMessage-->" + msg.what);
			super.handleMessage(msg);
			switch(msg.what){
				case UPDATEVIEW:
					updateView();
					break;
				case GENZIP:
					gunzip();
					break;
				case HTML:
					loadHtml();
					break;
				case CLOSE:{
						// The order matters: stopping the progress loop and clearing mHtmlState
						// come first, then the close is reported, the entry volume is restored,
						// and the activity finishes last.
						mProgress = -1;
						mHtmlState = false;
						if(mAdxAdShowListener != null){
							mAdxAdShowListener.onHtmlEnd(mAdInfo);
						}
						if(mAudioManager != null){
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
						}
						AdxVideoActivity.this.finish();
					}
					break;
				case WEBVIEW:
					// Used for jumpType 3 from the end page: the in-app browser loads the target
					// URL and replaces the landing page on screen.
					if(mWvBrowser != null){
						mWvBrowser.loadUrl(mAdInfo.getBasicInfo().getTargetUrl());
					}
					mLoadingPageParentView.setVisibility(View.GONE);
					mSystemWebViewParentView.setVisibility(View.VISIBLE);
					break;
				case PROGRESS_UPDATE:{
						// Dropping any already-queued copies means a burst of these messages
						// advances the bar by one step, not one per message.
						removeMessages(PROGRESS_UPDATE);
						mProgress = mProgress + 1;
						mProgressBarView.setProgress(mProgress);
						break;
					}
				case HTML_WEBVIEW:
					// Shows a remote or inline landing page; HTML is used instead for zipped or
					// empty page URLs.
					loadLandingPage();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "ADXVideoActivity onCreate");
		// Block id passed to every report and SDK callback in this screen.
		mBlockId = getIntent().getStringExtra(EXTRA_BLOCK_ID);
		long time2 = System.currentTimeMillis();
		// The listener is built before mAdInfo is known. The failure path below calls
		// onPlayFailed(null), which does not read mAdInfo; the other callbacks dereference mAdInfo
		// and only run once it is set.
		mAdxAdShowListener = new AdxAdShowListener() {
			
			@Override
			public void onVideoStart(AdData.AdInfo info) {
				// Each DSP show URL is pinged first, then the SDK report with code "05" is sent,
				// then the SDK's show callback fires.
				if (mAdInfo.getEventTraking().getReportDataShowUrls() != null && !mAdInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
					for(String url : mAdInfo.getEventTraking().getReportDataShowUrls()){
						ReportHelper.getInstance().reportToDsp(url);
					}
				}
				LogUtil.d(TAG, "onVideoStart---------->");
				//曝光数据上报
				AdxReportHelper.report(mAdInfo, mBlockId, "05");
				AdxAdVideoSDK.getInstance().onAdShow(AdxVideoActivity.this, mBlockId);
			}
			
			@Override
			public void onVideoOver(AdData.AdInfo info) {
				LogUtil.d(TAG, "onVideoOver---------->");
				// Unlike onVideoStart, the SDK report goes out before the DSP end-of-video URLs.
				AdxReportHelper.report(mAdInfo, mBlockId, "07");
                if (mAdInfo.getEventTraking().getReportDataVideoEndUrls() != null && !mAdInfo.getEventTraking().getReportDataVideoEndUrls().isEmpty()) {
                    for(String url : mAdInfo.getEventTraking().getReportDataVideoEndUrls()){
                    	ReportHelper.getInstance().reportToDsp(url);
                    }
                }
			}
			
			@Override
			public void onVideoReward(AdData.AdInfo info) {
				// Reached only from the progress loop, on a background thread.
				AdxReportHelper.report(mAdInfo, mBlockId, "08");
				AdxAdVideoSDK.getInstance().onAdReward(AdxVideoActivity.this, mBlockId);
			}
			
			@Override
			public void onVideoClick(AdData.AdInfo info) {
				LogUtil.d(TAG, "onVideoClick---------->");
				if (mAdInfo.getEventTraking().getReportDataClickUrls() != null && !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
					for(String url : mAdInfo.getEventTraking().getReportDataClickUrls()){
						ReportHelper.getInstance().reportToDsp(url);
					}
				}
				AdxReportHelper.report(mAdInfo, mBlockId, "06");
				AdxAdVideoSDK.getInstance().onAdClick(AdxVideoActivity.this, mBlockId);
			}
			
			@Override
			public void onHtmlStart(AdData.AdInfo info) {
				LogUtil.d(TAG, "onHtmlStart---------->");
			}
			
			@Override
			public void onHtmlEnd(AdData.AdInfo info) {
				// Called only from the CLOSE case, just before the activity finishes; it pings the
				// close URLs and tells the SDK the ad closed.
				if (mAdInfo.getEventTraking().getReportHtmlClosetUrls() != null && !mAdInfo.getEventTraking().getReportHtmlClosetUrls().isEmpty()) {
					for(String url : mAdInfo.getEventTraking().getReportHtmlClosetUrls()){
						ReportHelper.getInstance().reportToDsp(url);
					}
				}
				AdxAdVideoSDK.getInstance().onAdClose(AdxVideoActivity.this, mBlockId);
			}
			
			@Override
			public void onHtmlClick(AdData.AdInfo info) {
				LogUtil.d(TAG, "onHtmlClick---------->");
				// Same reporting as onVideoClick, kept separate so end-page clicks and video
				// clicks can diverge.
				if (mAdInfo.getEventTraking().getReportDataClickUrls() != null && !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
					for (String url : mAdInfo.getEventTraking().getReportDataClickUrls()) {
						ReportHelper.getInstance().reportToDsp(url);
					}
				}
				AdxReportHelper.report(mAdInfo, mBlockId, "06");
				AdxAdVideoSDK.getInstance().onAdClick(AdxVideoActivity.this, mBlockId);
			}
			
			@Override
			public void onVideoReview(AdData.AdInfo info) {
				// A replay only sends the "09" report; it does not notify the SDK of a new show.
				AdxReportHelper.report(mAdInfo, mBlockId, "09");
            }

            @Override
            public void onPlayFailed(AdData.AdInfo info) {
                // Also finishes the activity, so every caller of onPlayFailed ends the screen.
                AdxAdVideoSDK.getInstance().onPlayFailed(AdxVideoActivity.this, mBlockId);
                AdxVideoActivity.this.finish();
            }
        };
        VideoConfigManager videoConfigProcessor;
        videoConfigProcessor = AdxAdVideoSDK.getInstance().getConfigProcessor();

        if(videoConfigProcessor != null){
            try {
                // Any exception here, such as null ad data or an empty list, is caught and leaves
                // mAdInfo null for the check below.
                mAdInfo = videoConfigProcessor.getAdData().clone().getAdInfos().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        if(mAdInfo == null){
        	mAdxAdShowListener.onPlayFailed(null);
        	return;
        }
		// Window features have to be requested before setContentView, which happens inside
		// initViews, so these calls must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initVariables();
		initViews();
		long time3 = System.currentTimeMillis();
		LogUtil.d(TAG, "onCrate time-->" + (time3 - time2));
	}

	/**
	 * Captures the music stream volume at entry so CLOSE can restore it. It stays 0 if the audio
	 * service is unavailable.
	 */
	private void initVariables(){
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager != null){
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	
	/**
	 * A FrameLayout draws children in the order they are added. The optional browser layer goes
	 * first, the landing page next, and the video layer last, so the video covers the others until
	 * they are hidden.
	 */
	private void initViews(){
		long time2 = System.currentTimeMillis();
		//纯代码方式生成布局
		FrameLayout rootLayout = new FrameLayout(getApplicationContext());
		rootLayout.setFocusable(true);
		rootLayout.requestFocus(View.FOCUS_DOWN);
		rootLayout.setBackgroundColor(Color.BLACK);
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only jumpType 3 gets a browser layer, which is why other code null-checks
		// mSystemWebViewParentView.
		if(3 == mAdInfo.getBasicInfo().getJumpType()){
			mSystemWebViewParentView = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootLayout.addView(mSystemWebViewParentView,layoutParams);
		}
		
		mLoadingPageParentView = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams1 = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(mLoadingPageParentView,layoutParams1);

		mVideoParentView = new RelativeLayout(getApplicationContext());
		// Added last, so it sits on top while the video plays.
		rootLayout.addView(mVideoParentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		initVideoView();
		initLoadingPageView();//初始加载页面
		initSystemWebView();//初始化系统浏览器
		
		// Playback is started through a message, not a direct updateView call, so it runs after
		// onCreate returns.
		Message message = Message.obtain();
		message.what = UPDATEVIEW;
		mHandler.sendMessage(message);
		long time3 = System.currentTimeMillis();
		LogUtil.d(TAG, "initView Time-->" + (time3 - time2));
	}
	
	/**
	 * Builds the video layer. Its optional buttons use the platform ids closeButton, button1,
	 * button2 and progress, which onClick switches on.
	 */
	private void initVideoView(){
		mVideoView = new VideoView(AdxVideoActivity.this);
		RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoParentView.addView(mVideoView,layoutParams);
		
		//初始化关闭按钮
		if(mAdInfo.getExtraInfo().isShowCloseButton()){
			StateView stateView = new StateView(getApplicationContext());
			stateView.setId(android.R.id.closeButton);
			stateView.requestFocus();
			stateView.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close.png"),
					ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close.png"));
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			//设置默认可见
			stateView.setVisibility(View.VISIBLE);
			stateView.setOnClickListener(this);
			mVideoParentView.addView(stateView, params);
		}
		
		//初始化下载按钮
		if(mAdInfo.getExtraInfo().isShowDownloadButton()){
			StateView stateView1 = new StateView(getApplicationContext());
			stateView1.setId(android.R.id.button1);
			stateView1.requestFocus();
			stateView1.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_download_button.png"),
		     	ResourceUtil.getDrawableResource(getApplicationContext(), "adx_download_button.png"));
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			//设置默认可见
			stateView1.setVisibility(View.VISIBLE);
			stateView1.setOnClickListener(this);
			mVideoParentView.addView(stateView1, params);
		}
		
		//初始化声音按钮
		if(mAdInfo.getExtraInfo().isShowMuteButton()){
			StateView stateView2 = new StateView(getApplicationContext());
			stateView2.setId(android.R.id.button2);
			stateView2.setOnClickListener(this);
			stateView2.requestFocus();
			if(mAudioManager != null){
				if(mVolume == 0){
					stateView2.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"),
							ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"));
					mAudioState = "on";
				}else{
					stateView2.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"),
			     			ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"));
					mAudioState = "off";
				}
			}else{
				if(mVolume == 0){
					stateView2.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"),
							ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"));
					mAudioState = "on";
				}else{
					stateView2.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"),
			     			ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"));
					mAudioState = "off";
				}
			}
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mVideoParentView.addView(stateView2, params);
		}
		
		//初始化进度条
		mProgressBarView = new ProgressBarView(getApplicationContext());
		if(mAdInfo.getExtraInfo().isShowProgressButton()){
			mProgressBarView.setId(android.R.id.progress);
			mProgressBarView.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mVideoParentView.addView(mProgressBarView, params); 
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initLoadingPageView(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingPageParentView.setBackgroundColor(Color.WHITE);

				mWvLandingPage = new WebView(getApplicationContext());
				mWvLandingPage.requestFocus();
				mWvLandingPage.getSettings().setJavaScriptEnabled(true);
				mWvLandingPage.getSettings().setSupportZoom(true);  
				mWvLandingPage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
				mWvLandingPage.getSettings().setLoadWithOverviewMode(true);    
				mWvLandingPage.getSettings().setUseWideViewPort(true);
				RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mLoadingPageParentView.addView(mWvLandingPage,params);

				// The overlay with close and replay buttons is only added for a non-empty page URL
				// that is not a zip, that is a remote URL or inline markup. A zipped page gets
				// replay, download and close through the JavaScript bridge set up in loadHtml.
				if(TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl())
						|| mAdInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")){
				}else{
					mBtnControlParentView = new RelativeLayout(AdxVideoActivity.this);
					mBtnControlParentView.setId(android.R.id.button1);
					mBtnControlParentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					mBtnControlParentView.setOnClickListener(AdxVideoActivity.this);
					RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT);
					mLoadingPageParentView.addView(mBtnControlParentView,btnParams);

					// 8 dp converted to pixels, used as the margin on all sides of both overlay
					// buttons.
					int margin = DensityUtil.dip2px(AdxVideoActivity.this, 8f);
					//初始化关闭按钮
					StateView stateView = new StateView(getApplicationContext());
					stateView.setId(android.R.id.closeButton);
					stateView.requestFocus();
					stateView.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close.png"),
							ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close.png"));
					RelativeLayout.LayoutParams params1 = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params1.setMargins(margin, margin, margin, margin);
					//设置默认可见
					stateView.setVisibility(View.VISIBLE);
					stateView.setOnClickListener(AdxVideoActivity.this);
					mBtnControlParentView.addView(stateView,params1);

					//重播按钮
					StateView stateView2 = new StateView(getApplicationContext());
					// The toggle id routes taps to replay in onClick.
					stateView2.setId(android.R.id.toggle);
					stateView2.requestFocus();
					stateView2.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_replay_button_down_minimal.png"),
							ResourceUtil.getDrawableResource(getApplicationContext(), "adx_replay_button_down_minimal.png"));
					RelativeLayout.LayoutParams params2 = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params2.setMargins(margin, margin, margin, margin);
					//设置默认可见
					stateView2.setVisibility(View.VISIBLE);
					stateView2.setOnClickListener(AdxVideoActivity.this);
					mBtnControlParentView.addView(stateView2,params2);
				}

				// Kept hidden; loadHtml or loadLandingPage makes it visible when the end page is
				// shown.
				mLoadingPageParentView.setVisibility(View.GONE);
			}
		}, 2000); //加载网页前先延时2秒
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initSystemWebView() {
		if(3 != mAdInfo.getBasicInfo().getJumpType()){
			return;
		}
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//自定义浏览器
				mSystemWebViewParentView.setBackgroundColor(Color.WHITE);
				mWvBrowser = new WebView(getApplicationContext());
				mWvBrowser.requestFocus();
				mWvBrowser.getSettings().setSupportZoom(true); 
				mWvBrowser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				mWvBrowser.getSettings().setLoadWithOverviewMode(true);   
				mWvBrowser.getSettings().setUseWideViewPort(true);
				mWvBrowser.getSettings().setJavaScriptEnabled(true);
				mWvBrowser.getSettings().setDomStorageEnabled(true);
				//加载需要显示的网页
				mWvBrowser.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Any URL starting with "http", https included, loads inside this view.
						// Other schemes are handed to a matching external activity if one
						// resolves, and the view ignores them either way unless building the
						// intent throws.
						if(!url.startsWith("http") && !url.startsWith("https")){
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								if(intent.resolveActivity(getPackageManager()) != null){
									startActivity(intent);
								}
								return true;
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
						}else{
							view.loadUrl(url);
							return true;
						}
					}
				});
				
				android.widget.RelativeLayout.LayoutParams mwParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mwParams.addRule(RelativeLayout.BELOW, 123);
				mwParams.addRule(RelativeLayout.ABOVE, 456);
				mSystemWebViewParentView.addView(mWvBrowser, mwParams);
				// The title field only displays the target URL; nothing reads its text back.
				EditText title = new EditText(getApplicationContext());
				RelativeLayout.LayoutParams tlParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				title.setId(android.R.id.edit);
				title.setText(mAdInfo.getBasicInfo().getTargetUrl());
				title.setTextColor(Color.BLACK);
				mSystemWebViewParentView.addView(title, tlParams);
				//浏览器控制按钮
				Button ssButton = new Button(getApplicationContext());
				ssButton.setText("返回");
				RelativeLayout.LayoutParams ssParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ssParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ssButton.setId(android.R.id.button3);
				ssButton.setOnClickListener(AdxVideoActivity.this);
				mSystemWebViewParentView.addView(ssButton, ssParams);
				mSystemWebViewParentView.setVisibility(View.GONE);	
			}
		}, 2000);
	}
	
	/**
	 * Shows the video layer, hides the others and plays the cached file. Any failure to read or
	 * start the file ends the screen through onPlayFailed. It runs on first start and on each
	 * replay.
	 */
	public void updateView() {
		LogUtil.d(TAG, "updateView--->");
		mVideoParentView.setVisibility(View.VISIBLE);
		if(mLoadingPageParentView != null){
			mLoadingPageParentView.setVisibility(View.GONE);
		}
		if(mSystemWebViewParentView != null){
			mSystemWebViewParentView.setVisibility(View.GONE);
		}
		
		String uristr = null;
		try{
			// The cached file is named by the URL's last path segment, for example
			// ".../media/clip.mp4" becomes AD_VIDEO_ROOT_PATH + "/clip.mp4".
			String videoName = mAdInfo.getExtraInfo().getVideoUrl().substring(mAdInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
			uristr = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + File.separator + videoName;
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			String width;
			String height;
			try{
				mediaMetadataRetriever.setDataSource(uristr);
				width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			}finally{
				mediaMetadataRetriever.release();
			}
			// extractMetadata can return null for an unreadable file; parseInt then throws and the
			// catch below reports a play failure.
			int videoWidth = Integer.parseInt(width);
			int videoHeight = Integer.parseInt(height);

			// For example, 720 × 1280 gives portrait and 1920 × 1080 gives landscape; a square
			// video gets landscape.
			if (videoHeight > videoWidth) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			LogUtil.d(TAG, "video width-->" + width + "  height-->" + height);
		}catch(Exception e){
			e.printStackTrace();
			//视频文件无法读取,通知播放失败
			if(mAdxAdShowListener != null){
				mAdxAdShowListener.onPlayFailed(mAdInfo);
			}
			return;
		}
		
		try{
			mVideoView.setVideoPath(uristr);
			mVideoView.start();
		}catch(Exception e){
			e.printStackTrace();
			//视频无法播放,通知播放失败
			if(mAdxAdShowListener != null){
				mAdxAdShowListener.onPlayFailed(mAdInfo);
			}
			return;
		}

		// Fires right after start() is requested, before the player reports it is prepared.
		if(mAdxAdShowListener != null){
			if(isReplay){
				mAdxAdShowListener.onVideoReview(mAdInfo);
			}else{
				mAdxAdShowListener.onVideoStart(mAdInfo);
			}
		}
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				// Duration in ms divided by 1000 with integer division, for example 30,000 ms
				// gives a 30 ms step. Under 1000 ms this yields 0, and the progress loop and unzip
				// are skipped.
				mDelay = mVideoView.getDuration()/1000;
				
				if(mDelay != 0){
					if(isReplay){
						mProgress = 0;
						isReplay = false;
					}
					// The progress loop starts first, then the zip is extracted on the main thread
					// while the video plays, so the end page is ready by completion.
					progressBarRefresh(mDelay);
					Message message = Message.obtain();
					message.what = GENZIP;
					mHandler.sendMessage(message);
				}else{
					LogUtil.e(TAG, "The video has been damaged");
				}
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mAdxAdShowListener != null){
					mAdxAdShowListener.onVideoOver(mAdInfo);
				}
				// -1 stops the progress loop so it cannot reach the reward threshold after the
				// video has ended.
				mProgress = -1;

				Message message = Message.obtain();
				// An empty or zipped page URL goes to loadHtml; any other URL or markup goes to
				// loadLandingPage.
				if(TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl()) || mAdInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")){
					message.what = HTML;
				}else{
					message.what = HTML_WEBVIEW;
				}
				mHandler.sendMessage(message);
			}
		});
	}
	@SuppressLint("AddJavascriptInterface")
	private void loadHtml(){
		if(mWvLandingPage == null){
			LogUtil.d(TAG, "wvlandingpage is null");
			return;
		}
		mWvLandingPage.addJavascriptInterface(new AdxJavaScriptInterface(new AdxJavaScriptListener() {
			@Override
			public void onVideoReplay() {
				replay();
			}

			@Override
			public void onDownloadClick() {
				// Handles the page's download button by jumpType. Each branch except 3 ends in
				// CLOSE, unless a mobile-data dialog is waiting for the user's answer.
				if(mSystemWebViewParentView != null){
					mSystemWebViewParentView.setVisibility(View.GONE);
				}
				String targetUrl = mAdInfo.getBasicInfo().getTargetUrl();
				LogUtil.d(TAG, "onDownloadClick    jumpType-->" + mAdInfo.getBasicInfo().getJumpType());
				if(!TextUtils.isEmpty(targetUrl)){
					// Type 0 downloads the APK. startDownloadApk returns false after starting the
					// service on Wi-Fi or on a network error, and then the ad closes.
					if(mAdInfo.getBasicInfo().getJumpType() == 0){
						if(!startDownloadApk(targetUrl)){
							Message message = Message.obtain();
							message.what = CLOSE;
							mHandler.sendMessage(message);
						}
                    }else if(1 == mAdInfo.getBasicInfo().getJumpType()){
						//上报 用户点击事件
						AdxReportHelper.report(mAdInfo, mBlockId, "12");
						// Type 1 treats the target as a package name. It opens the market scheme
						// and falls back to the store's web page if no activity handles it, then
						// closes.
						try {//跳转到应用商店
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetUrl));
							//进到应用商店页面
							startActivity(intent);
							LogUtil.d(TAG, "jump to application market in html5： market://details?id=" + targetUrl);
						} catch (ActivityNotFoundException e) {
							//没有应用市场，通过浏览器跳转到Google Play
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetUrl));
							startActivity(intent);
						}
						Message message = Message.obtain();
						message.what = CLOSE;
						mHandler.sendMessage(message);
                    }else if(2 == mAdInfo.getBasicInfo().getJumpType()){
						//上报 用户点击事件
						AdxReportHelper.report(mAdInfo, mBlockId, "10");
						//系统浏览器跳转
						try{
							// Type 2 opens the target URL in an external browser; a failure is
							// only logged and the ad still closes.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
							startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
						Message message = Message.obtain();
						message.what = CLOSE;
						mHandler.sendMessage(message);
					}else if(3 == mAdInfo.getBasicInfo().getJumpType()){
						isPause = true;
						//上报 用户点击事件
						AdxReportHelper.report(mAdInfo, mBlockId, "11");
						Message message = Message.obtain();
						message.what = WEBVIEW;
						mHandler.sendMessage(message);
                    }else if(7 == mAdInfo.getBasicInfo().getJumpType()){//deeplink
                        // Type 7 opens the deep link when a link and package name are given and
                        // that package is installed; otherwise it falls back to the APK download.
                        boolean asking = false;
                        if(!TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink())
                                && !TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName())
                                && ContextUtil.isApplicationInstalled(ClientProperties.getApplicationContext(), mAdInfo.getBasicInfo().getPackageName())) {
                            LogUtil.d(TAG, "deepLinkUri-->" + mAdInfo.getBasicInfo().getDeepLink());
                            try{
                                //优先尝试使用deeplink拉活
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdInfo.getBasicInfo().getDeepLink()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }catch (Exception e){
                                LogUtil.e(TAG, "not found support this protocol:" + mAdInfo.getBasicInfo().getDeepLink());
                                e.printStackTrace();
                            }
                        }else{
                            //无deeplink或应用未安装,走下载流程
                            asking = startDownloadApk(targetUrl);
                        }
                        if(!asking){
                            Message message = Message.obtain();
                            message.what = CLOSE;
                            mHandler.sendMessage(message);
                        }
                    }
				}
				// Fires for every tap, even when the target URL is empty and no branch ran.
				if(mAdxAdShowListener != null){
					mAdxAdShowListener.onHtmlClick(mAdInfo);
				}
			}

			@Override
			public void onAdClose() {
				// Closing from page JavaScript goes through CLOSE like every other close.
				Message message = Message.obtain();
				message.what = CLOSE;
				mHandler.sendMessage(message);
			}
		}), "ValretixNativeObject");
		
		try {
			// The directory is named by IdsUtil.getFileNameByUrl, the same name gunzip extracts
			// into.
			File htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + "/" + IdsUtil.getFileNameByUrl(mAdInfo.getExtraInfo().getHtmlUrl()));
			File indexFile = null;
			// The listing is recursive, so index.html is found in any subfolder; the first match
			// in list order is used.
			List<File> htmlFiles = FileUtil.listFilesInDir(htmlFile, true);
			if(htmlFiles != null && htmlFiles.size() >= 1){
				for(int i = 0; i < htmlFiles.size(); i++){
					if("index.html".equals(htmlFiles.get(i).getName())){
						indexFile = htmlFiles.get(i);
						break;
					}
				}
				if(indexFile != null && indexFile.exists()){
					// Once the page finishes loading, the page's own replayButton() function is
					// called.
					mWvLandingPage.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							LogUtil.d(TAG, "load javascript");
							mWvLandingPage.loadUrl("javascript:replayButton()");
						}
					});
					mWvLandingPage.loadUrl("file://" + indexFile.getPath());
					mHtmlState = true;
					mVideoParentView.setVisibility(View.GONE);
					mLoadingPageParentView.setVisibility(View.VISIBLE);
					if(mSystemWebViewParentView != null){
						mSystemWebViewParentView.setVisibility(View.GONE);
					}
					if(mAdxAdShowListener != null){
						mAdxAdShowListener.onHtmlStart(mAdInfo);
					}
				}else{
					LogUtil.e(TAG, "lost index html");
					Message message = Message.obtain();
					message.what = CLOSE;
					mHandler.sendMessage(message);
				}
			}else{//异常-->html文件不存在
				// No files means the zip was never extracted; onPlayFailed already finishes, and
				// finish() is called again here.
				if(mAdxAdShowListener != null){
					//通知播放失败
					mAdxAdShowListener.onPlayFailed(mAdInfo);
				}
				finish();
			}
		} catch (Exception e) {
			// Any error while searching or loading falls back to a normal close.
			e.printStackTrace();
			mHtmlState = false;
			Message message = Message.obtain();
			message.what = CLOSE;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * 重播点击事件
	 */
	private void replay(){
		// Clears the end-page state so onResume may resume the video, and sets isReplayReward so
		// the replay cannot trigger a second reward.
		isPause = false;
		isReplay = true;
		isReplayReward = true;
		mHtmlState = false;
		Message message = Message.obtain();
		message.what = UPDATEVIEW;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 加载落地页
	 */
	private void loadLandingPage(){
		// Reached for a non-zip, non-empty page URL. The check is repeated here, so an empty or
		// zipped URL (as from closeVideo) closes the ad at once.
		if(TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl()) || mAdInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")){
			//加载HTML页面失败则直接跳至视频关闭
			mHtmlState = false;
			Message message = Message.obtain();
			message.what = CLOSE;
			mHandler.sendMessage(message);
		}else{//加载html页面
			// A value starting with "http:" or "https:" is loaded as a URL; anything else is
			// rendered as HTML markup with no base URL.
			if(mAdInfo.getExtraInfo().getHtmlUrl().startsWith("http:") || mAdInfo.getExtraInfo().getHtmlUrl().startsWith("https:")){
				mWvLandingPage.loadUrl(mAdInfo.getExtraInfo().getHtmlUrl());
				mHtmlState = true;
				mVideoParentView.setVisibility(View.GONE);
				mLoadingPageParentView.setVisibility(View.VISIBLE);
				if(mSystemWebViewParentView != null){
					mSystemWebViewParentView.setVisibility(View.GONE);
				}
			}else{
				mWvLandingPage.loadDataWithBaseURL(null, mAdInfo.getExtraInfo().getHtmlUrl(), "text/html", "utf-8", null);
				mHtmlState = true;
				mVideoParentView.setVisibility(View.GONE);
				mLoadingPageParentView.setVisibility(View.VISIBLE);
				if(mSystemWebViewParentView != null){
					mSystemWebViewParentView.setVisibility(View.GONE);
				}
			}
			if(mAdxAdShowListener != null){
				mAdxAdShowListener.onHtmlStart(mAdInfo);
			}
		}
	}
	
	/**
	 * 进度条刷新
	 */
	private void progressBarRefresh(final long delay){
		// Runs on a pool thread and claims a new token, so any loop started earlier exits at its
		// next check.
		final int token = ++mProgressToken;
		ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs while this loop owns the token and progress is below 1000 and not -1, so
				// both a token change and mProgress = -1 stop it.
				while(token == mProgressToken && mProgress <= 1000 && mProgress != 1000 && mProgress != -1){
					// While paused the loop spins without sleeping until isPause clears or the
					// loop is stopped.
					if(!isPause){
						mProgress  = mProgress + 1;
						mProgressBarView.setProgress(mProgress);
						try {
							// One step per sleep, for example 1000 steps × 30 ms ≈ 30 s for a 30 s
							// video.
							Thread.sleep(delay);
						} catch (Exception e) {
							e.printStackTrace();
						}
						//进度到达阈值时触发奖励
						if(token == mProgressToken && mProgress >= triggerReward && mVideoParentView.getVisibility() == View.VISIBLE && !isReplayReward){
							isReplayReward = true;
							LogUtil.d(TAG, "progressbar trigger reward");
							if(mAdxAdShowListener != null){
								mAdxAdShowListener.onVideoReward(mAdInfo);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "桌面切回继续播放" + progressTemp);
		// Resumes only when the end page is not showing, the video is not playing, and the in-app
		// browser is absent or hidden.
		if(!mHtmlState && mVideoView != null && !mVideoView.isPlaying()
				&& (mSystemWebViewParentView == null || mSystemWebViewParentView.getVisibility() != View.VISIBLE)){
			isPause = false; 
			mVideoView.seekTo(currentPlayTime);
			mVideoView.start();
			// Picks up the step count saved in onPause, which also lifts the -1 stop value set
			// there.
			mProgress = progressTemp;

			// Recomputed because a replay or an earlier failure may have left mDelay stale; a 0
			// result only logs and no loop restarts.
			mDelay = mVideoView.getDuration()/1000;
			
			if(mDelay != 0){
				if(isReplay){
					mProgress = 0;
					isReplay = false;
				}
				if(mAdInfo != null){
					progressBarRefresh(mDelay);
				}
			}else{
				LogUtil.e(TAG, "The video has been damaged");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "relativelayout onWindowVisibilityChanged");
		// Nothing is saved when the video is not playing, for example while the end page is shown.
		if(mVideoView.isPlaying()){
			isPause  = true;
			currentPlayTime = mVideoView.getCurrentPosition();
			mVideoView.pause();
			// Converts the position to steps and adds 50, for example 12,000 of 30,000 ms gives
			// 400 + 50 = 450.
			progressTemp = (int) (currentPlayTime/(float)mVideoView.getDuration()*1000);
			progressTemp = progressTemp + 50;
			// -1 ends the running loop; onResume restores progressTemp and starts a new one.
			mProgress = -1;  //销毁进度条线程
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the loop and drops every pending message and the delayed view builders, so none of
		// them touch views after the web views are destroyed.
		mProgress = -1;
		mHandler.removeCallbacksAndMessages(null);
		if(mWvLandingPage != null){
			mWvLandingPage.destroy();
		}
		if(mWvBrowser != null){
			mWvBrowser.destroy();
		}
		super.onDestroy();
	}
	
	//拦截back键
	@Override
	public void onBackPressed() {
	}

	/**
	 * Dispatches on the platform ids assigned to the buttons built in code.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case android.R.id.closeButton:{
					StateView view = (StateView)v;
					closeVideo(view);
				}
				break;
			// Shared by the video's download button and the transparent landing-page overlay.
			case android.R.id.button1:
				downloadVideo();
				break;
			case android.R.id.button2:{
					StateView view = (StateView)v;
					voiceControl(view);
				}
				break;
			// Back button of the in-app browser: it resumes the video if the browser was opened
			// mid-video, or returns to the end page, and hides the browser either way.
			case android.R.id.button3:{
					if(isPause && !mHtmlState){
						mVideoView.start();
						isPause = false;
						mVideoParentView.setVisibility(View.VISIBLE);
						mLoadingPageParentView.setVisibility(View.VISIBLE);
					}else if(isPause && mHtmlState){
						isPause = false;
						mLoadingPageParentView.setVisibility(View.VISIBLE);
					}
					if(mSystemWebViewParentView != null){
						mSystemWebViewParentView.setVisibility(View.GONE);
					}
				}
				break;
			case android.R.id.toggle://重播
				replay();
				break;
		}
	}
	
	
	/**
	 * Toggles the music stream between 0 and the level saved when muting, for example 7 → mute
	 * (saves 7, sets 0) → unmute (sets 7).
	 */
	private void voiceControl(StateView view){
		if("on".equals(mAudioState)){
			view.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"),
					ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_off.png"));
			mAudioState = "off";
			// If the user entered muted, or muted while at 0, there is no saved level and the
			// stream stays at 0.
			if(mTempVolume != 0){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mTempVolume, 0);
			}
		}else if("off".equals(mAudioState)){
			mTempVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			view.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"),
					ResourceUtil.getDrawableResource(getApplicationContext(), "adx_mute_on.png"));
			mAudioState = "on";
		}
	}
	
	/**
	 * Handles a tap on the video's download button. An installed deep link wins over the jumpType,
	 * then the target URL is routed by jumpType, and onVideoClick fires unless the type 3 checks
	 * return early.
	 */
	private void downloadVideo(){
		LogUtil.i(TAG, "video jumpType: " + mAdInfo.getBasicInfo().getJumpType());
        if(!TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink())
                && !TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName())
                && ContextUtil.isApplicationInstalled(ClientProperties.getApplicationContext(), mAdInfo.getBasicInfo().getPackageName())) {
            LogUtil.d(TAG, "deepLinkUri-->" + mAdInfo.getBasicInfo().getDeepLink());
            try{
                //优先尝试使用deeplink拉活
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdInfo.getBasicInfo().getDeepLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }catch (Exception e){
                LogUtil.e(TAG, "not found support this protocol:" + mAdInfo.getBasicInfo().getDeepLink());
                e.printStackTrace();
            }
            // The ad closes after a deep-link attempt whether or not the link opened.
            Message message = Message.obtain();
            message.what = CLOSE;
            mHandler.sendMessage(message);
        }else if(mAdInfo.getBasicInfo().getTargetUrl() != null){
			// Unlike the end-page handler, a type 0 download does not close the ad here.
			if(mAdInfo.getBasicInfo().getJumpType() == 0){
				startDownloadApk(mAdInfo.getBasicInfo().getTargetUrl());
			}else if(1 == mAdInfo.getBasicInfo().getJumpType()){
				//上报 用户点击事件
				AdxReportHelper.report(mAdInfo, mBlockId, "12");
				// CLOSE is only queued on the main thread, so the store intent below starts before
				// the activity finishes.
				Message message = Message.obtain();
				message.what = CLOSE;
				mHandler.sendMessage(message);
				try {//跳转到应用商店
					String packageName = "market://details?id=" + mAdInfo.getBasicInfo().getTargetUrl();
					LogUtil.d(TAG,"jump to application market："+packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
					//进到应用商店页面
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//没有应用市场，通过浏览器跳转到Google Play
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mAdInfo.getBasicInfo().getTargetUrl()));
					startActivity(intent);
				}
			}else if(2 == mAdInfo.getBasicInfo().getJumpType()){
				//上报 用户点击事件
				AdxReportHelper.report(mAdInfo, mBlockId, "10");
				Message message = Message.obtain();
				message.what = CLOSE;
				mHandler.sendMessage(message);
				//系统浏览器跳转
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdInfo.getBasicInfo().getTargetUrl()));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(3 == mAdInfo.getBasicInfo().getJumpType()){
				// Type 3 needs the browser built by the delayed runnable and a non-empty target,
				// and returns without a click callback if either is missing.
				if(mWvBrowser == null){
					LogUtil.e(TAG, "WvBrowser is null");
					return;
				}
				if(TextUtils.isEmpty(mAdInfo.getBasicInfo().getTargetUrl())){
					LogUtil.e(TAG, "diy browser targeturl is null");
					return;
				}
				//上报 用户点击事件
				AdxReportHelper.report(mAdInfo, mBlockId, "11");
				mVideoView.pause();
				isPause = true;
				LogUtil.d(TAG, "targetUrl-->" + mAdInfo.getBasicInfo().getTargetUrl());
				mWvBrowser.loadUrl(mAdInfo.getBasicInfo().getTargetUrl());
				mVideoParentView.setVisibility(View.GONE);
				mLoadingPageParentView.setVisibility(View.GONE);
				if(mSystemWebViewParentView != null){
					mSystemWebViewParentView.setVisibility(View.VISIBLE);
				}
			}else if(7 == mAdInfo.getBasicInfo().getJumpType()){
				// Type 7 without an installed deep link falls back to the APK download and keeps
				// the ad open.
				startDownloadApk(mAdInfo.getBasicInfo().getTargetUrl());
            }
		}
		if(mAdxAdShowListener != null){
			mAdxAdShowListener.onVideoClick(mAdInfo);
		}
	}
	
	/**
	 * Stops playback and the progress loop, then shows the end page: HTML for a zipped page URL
	 * and HTML_WEBVIEW otherwise. For an empty URL, loadLandingPage then closes the ad.
	 */
	private void closeVideo(StateView view){
		view.setViewStates(ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close_end.png"),
				ResourceUtil.getDrawableResource(getApplicationContext(), "adx_close_end.png"));
		mProgress = -1;
		mVideoView.stopPlayback();
		Message message = Message.obtain();
		String htmlUrl = mAdInfo.getExtraInfo().getHtmlUrl();
		message.what = (!TextUtils.isEmpty(htmlUrl) && htmlUrl.endsWith(".zip")) ? HTML : HTML_WEBVIEW;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Returns true when it asks the user first (mobile network), so the ad stays open for the answer.
	 */
	private boolean startDownloadApk(String targetUrl){
		// Returns true only when a mobile-data confirmation dialog is shown. An empty URL, Wi-Fi
		// (download starts at once) and an unknown network all return false.
		if(!TextUtils.isEmpty(targetUrl)){
			//1:wifi网络 0:移动网络
			if(1 == ContextUtil.getNetworkTypeInt(getApplicationContext())){
				Intent intent = new Intent(AdxVideoActivity.this,ApkDownloadService.class).putExtra("extra_adinfo", mAdInfo);
				startService(intent);
			}else if(0 == ContextUtil.getNetworkTypeInt(getApplicationContext())){
				// The video is paused only if it was playing, and both dialog buttons resume it
				// only in that case; isPause also holds the progress loop while the dialog is up.
				final boolean wasPlaying = mVideoView.isPlaying();
				if(wasPlaying){
					isPause = true;
					mVideoView.pause();
				}
				
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("警告")
						.setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isPause = false;
								if(wasPlaying){
									mVideoView.start();
								}
								dialog.dismiss();
								Intent intent = new Intent(AdxVideoActivity.this,ApkDownloadService.class).putExtra("extra_adinfo", mAdInfo);
								startService(intent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isPause = false;
								if(wasPlaying){
									mVideoView.start();
								}
								dialog.dismiss();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The dialog cannot be dismissed by touch or back, so the ad stays open until the
				// user picks an answer.
				return true;
			}else{
				ToastUtil.makeShortToast(getApplicationContext(), "network error");
			}
    	}
		return false;
	}

	/**
	 * Extracts the downloaded zip into the directory loadHtml searches. It is called once the
	 * video is prepared, and failures are only logged, so loadHtml later finds no files or no
	 * index.html.
	 */
	private void gunzip(){
		try{
			// A rar package is only logged; extraction is still attempted.
			if("rar".equals(IdsUtil.getFileFormat(mAdInfo.getExtraInfo().getHtmlUrl()))){
				LogUtil.e(TAG, "The package should be zip instead of rar");
			}
			// The archive is expected directly under AD_HTML_ROOT_PATH, named by the URL's last
			// path segment.
			File zipFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + mAdInfo.getExtraInfo().getHtmlUrl().substring(mAdInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1));
			if(zipFile.exists()){
				File mul = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + mAdInfo.getExtraInfo().getHtmlUrl().substring(mAdInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1) + "/");
				if(!mul.exists() && !mul.isDirectory()){
					mul.mkdirs();
				}
				// The target directory comes from IdsUtil.getFileNameByUrl, the same name loadHtml
				// uses to find index.html.
				ZipUtil.upZipFile2(zipFile, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mAdInfo.getExtraInfo().getHtmlUrl()) + "/");
			}else{
				LogUtil.e(TAG, "lost the zip");
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.e(TAG, "failed to up zip");
		}
	}
}
