package com.valretix.adutil.utils;

import android.os.Environment;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;

import java.io.File;

public class EnvironmentJudge {

    /**
     *
     * When the SDCard create a file named mobgiaddebug.txt, it
     * indicates that it is the debug version.
     *
     *
     */
    public static void environmentChange(){
        try {
            File debugFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobgiaddebug.txt");
            if (debugFile.exists() == true) {
                ValretixAdsConfig.DEBUG_MODE = true;
                LogUtil.setDebug(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
