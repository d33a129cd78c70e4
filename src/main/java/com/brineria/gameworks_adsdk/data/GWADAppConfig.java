package com.brineria.gameworks_adsdk.data;

import android.content.Context;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADConsts;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gameworks_adsdk.utils.PropertyReader;

import java.util.HashMap;

// app配置，读取自 assets/GWADAppConfig.json
public class GWADAppConfig {
    private static GWADAppConfig Instance = null;
    private PropertyReader reader = new PropertyReader(null);

    public static synchronized GWADAppConfig GetInstance() {
        if (Instance == null) {
            Instance = new GWADAppConfig();
        }
        return Instance;
    }

    public void readConfig(Context context) {
        HashMap<String, String> conf = FrameworkUtils.JsonMapConverter(
                FrameworkUtils.ReadTextFileFromAssets(context, GWADConsts.GWAD_DATA_APP_CONFIG).trim());
        GLog.Log(String.format("app config: %s", conf));
        reader = new PropertyReader(conf);
    }

    public String getAppID() {
        return reader.getString(GWADConsts.GWADConfAppID, "");
    }

    public boolean useHttps() {
        return reader.getBoolean("useHttps", false);
    }
}
