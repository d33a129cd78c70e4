package com.jalnotra.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.VastManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Starts one video ad request when constructed. Outside raw mode it also loads the VAST through
 * VastManager, and playVideo works only once loading is done.
 */
public class AdViewVideoManager implements VideoReceiveListener {
    AdViewVideoInterface listener;
    /**
     * Last battery level seen. It starts at 100 until the first broadcast arrives, and
     * VideoRequestTask sends it as "bty".
     */
    public static int batteryLevel = 100;
    // request Thread Pool
    private static ScheduledExecutorService requestExecutor = Executors
            .newScheduledThreadPool(1);
    // report Thread Pool
    public static ScheduledExecutorService reportScheduler = Executors
            .newScheduledThreadPool(2);
    private static int videoDuration = 30;//dynamic not used
    private static BroadcastReceiver batteryReceiver;
    private boolean rawVideoMode=false;
    boolean autoClose=false;
    int videoOrientation=-1;
    private String videoVast;
    private Context context;
    boolean ready=false;
    VastManager vastPlayer;
    public AdViewVideoManager(Context context, String positionId, String appId, AdViewVideoInterface listener, boolean isRawVast) {
        this.listener=listener;
        this.rawVideoMode=isRawVast;
        this.context=context;
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering. A missing "level" extra gives 0.
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    AdViewVideoManager.batteryLevel = intent.getIntExtra("level", 0);
                }
            };
            context.getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);
        }
        // Ad type 6 asks for a VAST ad played by VastManager. Type 7 asks for raw VAST that is
        // handed to the app.
        if(!isRawVast){
        	requestExecutor.execute(
                    new VideoRequestTask(context, positionId,appId,
                            this, 6));
        }else{
        	requestExecutor.execute(
                    new VideoRequestTask(context, positionId,appId,
                            this, 7));
        }


    }
    public void autoCloseEnable(boolean is){
        this.autoClose=is;
    }
    public void setVideoOrientation(int orientation){
        this.videoOrientation=orientation;
    }
    public void setTrafficWarnEnable(boolean is){

    }
    public String getVideoVast(){
        return this.videoVast;
    }
    @Override
    public void onFailedReceived(int error_code, String msg) {
        // Keeps playVideo a no-op after a failure.
        ready=false;
        AdNetworkUtil.logInfo("onFailedReceived = "+ error_code + "   " + msg);
        if (listener!=null)
            listener.onFailedReceivedVideo(msg);
    }

    @Override
    public void onReceivedVideo(String resp, int duration) {
        // An empty or null body is reported as the failure "EMPTY BODY".
        if (!TextUtils.isEmpty(resp)) {
            videoVast = resp;
            videoDuration = duration;
            if(!rawVideoMode){
                // In managed mode the app gets null here. The VAST stays in videoVast and is
                // readable through getVideoVast.
                if(listener!=null)
                    listener.onReceivedVideo(null);
                // vastPlayer is assigned before loadVast, so VastEventAdapter.onVastContinue
                // can reach it during loading.
                vastPlayer=new VastManager(context,new VastEventAdapter(this));
                vastPlayer.loadVast(videoVast);
            }else if(listener!=null){
                listener.onReceivedVideo(resp);
            }

        }else{
            ready=false;
            if (listener!=null)
                listener.onFailedReceivedVideo("EMPTY BODY");
        }
    }
    public void playVideo(Context playContext){
        // ready is set only by VastEventAdapter.onVastReady. Before that, calls do nothing. Player
        // exceptions are only printed.
        if(ready){
            try{
                if(vastPlayer!=null){
                    vastPlayer.playVideo(playContext);
                }else{
                    AdNetworkUtil.logInfo("video occured error");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
