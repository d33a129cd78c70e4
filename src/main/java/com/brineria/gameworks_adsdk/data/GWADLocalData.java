package com.brineria.gameworks_adsdk.data;

import android.content.Context;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADConsts;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRequestCallback;
import com.brineria.gameworks_adsdk.network.GWADNetwork;
import com.brineria.gameworks_adsdk.network.INetworkEventCallback;
import com.brineria.gameworks_adsdk.utils.FrameworkUtils;
import com.brineria.gameworks_adsdk.utils.GLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad settings as "name=value" properties: the defaults from assets/GWADLocalData.gfc, then the copy
 * cached in internal storage, then what the network config returns.
 */
public class GWADLocalData {
    /** Where the network config is asked for. */
    public static String configUrl = GWADConsts.GWAD_CONFIG_URL;

    private static final String KEY_ADSRV = "adsrv";
    private static GWADLocalData Instance = null;
    private final HashMap<String, String> properties = new HashMap<String, String>();

    public static synchronized GWADLocalData GetInstance() {
        if (Instance == null) {
            Instance = new GWADLocalData();
        }
        return Instance;
    }

    public synchronized void readConfig(Context context) {
        properties.putAll(parse(FrameworkUtils.ReadTextFileFromAssets(context, GWADConsts.GWAD_DATA_ASSET_CONFIG)));
        byte[] cached = FrameworkUtils.LoadFromStorage(context, GWADConsts.GWAD_DATA_CACHE_CONFIG);
        if (cached != null) {
            properties.putAll(parse(new String(cached, Charset.forName("UTF-8"))));
        }
        GLog.Log(String.format("local data: %s", properties));
    }

    // 请求网络配置，成功与否都会回调，失败时沿用本地配置
    public void requestNetworkConfig(final IGameworksADRequestCallback callback) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(GWADConsts.GWADConfAppID, GWADAppConfig.GetInstance().getAppID());
        data.put("platform", GWADConsts.GWADPlatformAndroid);
        data.put("version", GWADConsts.GWAD_VERSION_NAME);
        data.put("devid", FrameworkUtils.GetDeviceCRC());
        GWADNetwork.sendJsonRequest(data, configUrl, new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> result) {
                HashMap<String, String> conf = parse(result.get("result"));
                GLog.Log(String.format("network config: %s", conf));
                synchronized (GWADLocalData.this) {
                    properties.putAll(conf);
                }
                callback.Invoke();
            }

            @Override
            public void OnFail(Map<String, String> result) {
                GLog.LogError(String.format("network config failed: %s, using local data", result.get("result")));
                callback.Invoke();
            }
        });
    }

    public synchronized List<String> getAdSrv() {
        List<String> list = new ArrayList<String>();
        String srv = properties.get(KEY_ADSRV);
        if (srv != null) {
            for (String s : srv.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    public synchronized String readProperty(String key, String defaultValue) {
        String value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized void writeProperty(String key, String value) {
        properties.put(key, value);
    }

    // 全部配置写入内部存储缓存
    public synchronized void writeAllProperty(Context context) {
        String json = FrameworkUtils.JsonSerialize(properties, false);
        FrameworkUtils.SaveToStorage(context, json.getBytes(Charset.forName("UTF-8")), GWADConsts.GWAD_DATA_CACHE_CONFIG);
    }

    // JSON，或其Base64
    private static HashMap<String, String> parse(String text) {
        if (text == null) {
            return new HashMap<String, String>();
        }
        try {
            text = text.trim();
            if (!text.startsWith("{")) {
                text = FrameworkUtils.DecodeBase64(text).trim();
            }
            return FrameworkUtils.JsonMapConverter(text);
        } catch (Exception e) {
            GLog.LogError("bad ad config: " + e);
            return new HashMap<String, String>();
        }
    }
}
