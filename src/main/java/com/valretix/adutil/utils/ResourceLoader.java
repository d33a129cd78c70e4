package com.valretix.adutil.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于加载assets文件夹下的指定文件
 */
public class ResourceLoader {

    /**
     * Shared instance returned by getDefault; created at most once per class load.
     */
    private static final String TAG = "ValretixAds_ResourceLoader";
    private static volatile ResourceLoader sLoader;
    private ConcurrentHashMap<String, String> mFileStrings;
    private Context mAppContext;
    private static StringBuilder sKey;
    /**
     * Empty array used only as the monitor that getDefault synchronizes on.
     */
    private static final byte[] SYNC_LOCK;

    static {
        // Key handed to Des.decode for every config segment. It is built once when the class loads
        // and is never changed afterwards.
        sKey = new StringBuilder();
        sKey.append("i");
        sKey.append("xd");
        sKey.delete(1, 2);
        sKey.append("re");
        sKey.append("am");
        sKey.append("s");
        sKey.append("ky");
        sKey.append((int) Math.pow(2, 3) + 12);
        sKey.append((int) Math.log(1));
        sKey.append((int)Math.sqrt(81));
        sKey.append("110");
        SYNC_LOCK = new byte[0];
    }
    /**
     * 广告配置信息
     */
    private HashMap<String,String> mConfigs = new HashMap<>();

    /**
     * The instance keeps the application context, not the caller's. Only the first call's context
     * is used; later arguments are ignored.
     */
    public static ResourceLoader getDefault(Context context) {
        if (sLoader == null) {
            synchronized (SYNC_LOCK) {
                if (sLoader == null) {
                    sLoader = new ResourceLoader(context.getApplicationContext());
                }
            }
        }
        return sLoader;
    }

    /**
     * Config is loaded inside the constructor, so the first getDefault call reads assets on the
     * caller's thread.
     */
    private ResourceLoader(Context context) {
        mFileStrings = new ConcurrentHashMap<>();
        mAppContext = context;
        initAdConfiguration();
    }


    /**
     * 初始化广告的配置信息
     * 1.加载配置信息
     */
    private void initAdConfiguration() {
        // ids_config.txt wins whenever it can be opened; skynet_config.txt is read only if opening
        // it throws. If neither can be read, content stays "" and mConfigs stays empty.
        String configFile = "";
        String content = "";
        AssetManager mAssetManager = mAppContext.getAssets();
        try {
            mAssetManager.open("ids_config.txt").close();
            configFile = "ids_config.txt";
            content = readFile(configFile);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.w("ValretixAds_ResourceLoader", "load skynet_config");
            configFile = "skynet_config.txt";
            content = readFile(configFile);
        }
        // Empty content skips all parsing, and getConfig then returns "" for every key.
        if (!content.equals("")) {
            try {
                // content 为加密分段的 json 数组，先解密再拼接
                JSONArray jsonArray = new JSONArray(content);
                StringBuffer sb = new StringBuffer();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String enc = jsonArray.getString(i);
                    String dec = Des.decode(sKey.toString(), enc);
                    sb.append(dec);
                }
                // Segments are joined in array order before URL-decoding as UTF-8. The JSON object
                // is parsed only from the whole joined string.
                String decodeJsonString = URLDecoder.decode(sb.toString(), "utf-8");
                JSONObject json = new JSONObject(decodeJsonString);
                Iterator<?> keys = json.keys();
                HashMap<String, String> configMap = mConfigs;
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // Values go through getString, so numbers and booleans are stored as their
                    // text form.
                    configMap.put(key, json.getString(key));
                }
            }catch (Exception e){
                // 解密失败时，按明文 json 解析 content
                try {
                    // Any exception on the encrypted path lands here, including one thrown after
                    // some keys were stored. Plaintext keys are then written over whatever is
                    // already in mConfigs.
                    JSONObject json = new JSONObject(content);
                    Iterator<?> keys = json.keys();
                    HashMap<String, String> configMap = mConfigs;
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        configMap.put(key, json.getString(key));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取广告配置信息
     */
    public String getConfig(String key) {
        // Never returns null: a missing key yields "".
        String result = mConfigs.get(key);
        return result == null ? "":result;
    }

    /**
     * Every result is cached per asset name, including "" for an asset that failed to read. A
     * failed name is not retried for the life of the loader. An empty name returns "" and is not
     * cached.
     */
    public synchronized String readFile(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return "";
        }

        String content = mFileStrings.get(ids);
        if (content != null) {
            return content;
        }

        AssetManager mAssetManager = mAppContext.getAssets();

        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            is = mAssetManager.open(ids);

            byte[] buffer = new byte[1024];
            int len = is.read(buffer);
            byteArrayOutputStream = new ByteArrayOutputStream(1024);
            // read returns -1 at end of stream, which ends the loop.
            while (len > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
                len = is.read(buffer);
            }
            // Bytes are decoded with the platform default charset.
            content = byteArrayOutputStream.toString();
            mFileStrings.put(ids, content);
            return content;
        } catch (IOException e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        mFileStrings.put(ids, "");
        return "";
    }

}
