/*
 * Holds one splash-ad record in a service that a client in the same process binds to. Through the
 * binder the client registers a callback and sets or reads the record's fields. onCreate builds
 * the record, and each setter rebuilds it if it is still null. bindMasterActivity must run before
 * updateSplashAdState is called with any code other than -1, because that update passes the record
 * straight to the stored callback.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class SplashAdDataService extends Service {

    private boolean bIsServiceCreated = false;  //添加变量用于标记Server状态
    private SplashAdData mSplashAdData;         //需要回传给主Activity的数据

    private LocalBinder binder = new LocalBinder(); //Activity获取Server的Binder接口

    private SplashAdCallback mSplashAdCallback;     //需要状态回传的回调接口

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }                                              //返回Binder接口给Activity

    //服务创建初始化
    @Override
    public void onCreate() {
        super.onCreate();
        bIsServiceCreated = true;                   //设置服务已启动标记
        mSplashAdData = new SplashAdData();
    }

    @Override
    //服务启动命令
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts with a fresh, empty record.
        return START_STICKY;
    }

    public void bindMasterActivity( SplashAdCallback cbk ){
        mSplashAdCallback = cbk;
    }

    /**
     * Overwrites all four fields at once, so any field not passed here keeps no earlier value.
     */
    public void setSplashAdProperty(String appStoreId, String placementid, int splashSlotType, int code  ){
        if( mSplashAdData == null ) {
            mSplashAdData = new SplashAdData();
        }
        mSplashAdData.appid = appStoreId;
        mSplashAdData.placementid = placementid;
        mSplashAdData.splashSlotType = splashSlotType;
        mSplashAdData.retCode = code;
    }

    public SplashAdData getSplashAdData(){
       return mSplashAdData;
   }

    /**
     * A code of -1 only stores the value. Any other code, for example 0, stores it and then hands
     * the same record object, not a copy, to the callback.
     */
    public void updateSplashAdState( int code ) {
        boolean needCallback = false;
        if( mSplashAdData == null ) {
            mSplashAdData = new SplashAdData();
        }
        mSplashAdData.retCode = code;

        if( mSplashAdData.retCode != -1 ){
            needCallback = true;
        }

        if( needCallback ){
            mSplashAdCallback.handleSplashAdMsg( mSplashAdData );
        }
    }

    //实现返回Binder接口类以便Activity和Service通信
    public final class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so the binder only works for a client running in
         * the same process.
         */
        public SplashAdDataService getService() {
            return SplashAdDataService.this;
        }
    }

    public interface SplashAdCallback {
        void handleSplashAdMsg(SplashAdData adData);
    }
}
