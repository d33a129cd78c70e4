/*
 * The main game activity, built on UnityPlayerActivity. It forwards each lifecycle stage to the
 * static hooks of Elysium and GWADBox and turns the back key into a press-twice-to-exit action.
 * onCreate initializes both with this activity, turns off Elysium debugging and runs
 * FastSafeCheck. The start, resume and pause hooks run after super, while the stop and destroy
 * hooks run before it.
 */
package com.valbevan.PostApocalypseBakery;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_payment_java.Elysium;

public class GameMainActivity extends UnityPlayerActivity {

    /**
     * Time of the last counted back press in milliseconds; starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime=0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Elysium.Initalize(this);
        GWADBox.initialize(this);
        Elysium.EnableDebug(false);
        Elysium.FastSafeCheck();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Elysium.onActivityStart();
        GWADBox.onStart(this);
    }

    @Override
    protected void onStop() {
        Elysium.onActivityStop();
        GWADBox.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Elysium.onActivityDestroy();
        GWADBox.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        Elysium.onActivityPause();
        GWADBox.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Elysium.onActivityResume();
        GWADBox.onResume(this);
    }
    //强制退出
    private void ForceExit(){
        // Example: a press at t=10000 shows the toast and records 10000. A press at 11500 (gap
        // 1500, within 2000) exits. A press at 12500 instead would show the toast again and reset
        // the time.
        if((System.currentTimeMillis()-mExitTime) > 2000){
            Toast.makeText(getApplicationContext(), "再按一次退出键离开游戏", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process at once instead of finishing the activity.
            System.exit(0);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 keeps a held key from counting as the second press, and
        // returning true stops the back key from reaching super.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
            ForceExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
