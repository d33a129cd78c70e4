package com.valretix.adx.cache;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc : 广告素材缓存，按广告类型把素材下载到各广告读取的路径，并记录素材已就绪的广告
 */
public class CacheManager {

    private static final String TAG = "ValretixAds_CacheManager";
    private static CacheManager sInstance;

    private AdData.AdInfo mVideoAdInfo;
    private AdData.AdInfo mInterstitialAdInfo;
    private final Map<String, List<DownloadListener>> mWaiting = new HashMap<>();
    private final Map<String, String> mWaitingPath = new HashMap<>();
    private Map<String, AdData.AdInfo> mNativeAdInfoMap = Collections.synchronizedMap(new HashMap<String, AdData.AdInfo>());

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    /**
     * 下载广告素材：视频(1) 视频与zip落地页，插屏(2) 首图与图片边框，开屏(4) 首图，原生(5) 图标与全部图片。
     * 全部素材就绪后记录该广告并回调完成，任一失败即回调失败。
     */
    public void startDownload(Context context, final AdData.AdInfo adInfo, final DownloadListener listener) {
        final int adType = adInfo.getpAdType();
        final Map<String, String> files = new HashMap<>();
        AdData.AdExtraInfo extraInfo = adInfo.getExtraInfo();
        List<String> imgUrls = extraInfo.getImgUrls() == null ? new ArrayList<String>() : extraInfo.getImgUrls();
        switch (adType) {
            case 1:
                put(files, extraInfo.getVideoUrl(), ValretixAdsConfig.AD_VIDEO_ROOT_PATH + lastSegment(extraInfo.getVideoUrl()));
                if (!TextUtils.isEmpty(extraInfo.getHtmlUrl()) && extraInfo.getHtmlUrl().endsWith(".zip")) {
                    put(files, extraInfo.getHtmlUrl(), ValretixAdsConfig.AD_HTML_ROOT_PATH + lastSegment(extraInfo.getHtmlUrl()));
                }
                break;
            case 2:
                if (!imgUrls.isEmpty()) {
                    put(files, imgUrls.get(0), ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + IdsUtil.getFileAllNameByUrl(imgUrls.get(0)));
                }
                if (!TextUtils.isEmpty(extraInfo.getBorder()) && extraInfo.getBorder().startsWith("http")) {
                    put(files, extraInfo.getBorder(), ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + IdsUtil.getFileAllNameByUrl(extraInfo.getBorder()));
                }
                break;
            case 4:
                if (!imgUrls.isEmpty()) {
                    put(files, imgUrls.get(0), ValretixAdsConfig.AD_SPLASH_ROOT_PATH + IdsUtil.getFileAllNameByUrl(imgUrls.get(0)));
                }
                break;
            case 5:
                put(files, adInfo.getBasicInfo().getIconUrl(), ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl()));
                for (String url : imgUrls) {
                    put(files, url, ValretixAdsConfig.AD_NATIVE_ROOT_PATH + IdsUtil.getFileAllNameByUrl(url));
                }
                break;
            default:
                break;
        }
        if (files.isEmpty()) {
            LogUtil.w(TAG, "no creative to download, adType-->" + adType);
            if (listener != null) {
                listener.onDownloadFailed("no creative for adType " + adType);
            }
            return;
        }
        final int[] left = {files.size()};
        final boolean[] failed = {false};
        for (Map.Entry<String, String> file : files.entrySet()) {
            new File(file.getValue()).getParentFile().mkdirs();
            fetch(file.getKey(), file.getValue(), new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double progress, long total) {
                }

                @Override
                public void onDownloadCompleted() {
                    synchronized (left) {
                        if (failed[0] || --left[0] > 0) {
                            return;
                        }
                    }
                    putCache(adType, adInfo);
                    if (listener != null) {
                        listener.onDownloadCompleted();
                    }
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    synchronized (left) {
                        if (failed[0]) {
                            return;
                        }
                        failed[0] = true;
                    }
                    if (listener != null) {
                        listener.onDownloadFailed(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * CacheDownloadManager fails a repeat request for a URL that is still downloading, so another
     * ad waiting for the same creative is answered here when that download ends.
     */
    private void fetch(final String url, String path, DownloadListener listener) {
        synchronized (mWaiting) {
            if (mWaiting.containsKey(url)) {
                String from = mWaitingPath.get(url);
                mWaiting.get(url).add(path.equals(from) ? listener : copyOnDone(from, path, listener));
                return;
            }
            mWaiting.put(url, new ArrayList<>(Collections.singletonList(listener)));
            mWaitingPath.put(url, path);
        }
        CacheDownloadManager.getInstance().download(url, path, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double progress, long total) {
            }

            @Override
            public void onDownloadCompleted() {
                for (DownloadListener waiting : done(url)) {
                    waiting.onDownloadCompleted();
                }
            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                for (DownloadListener waiting : done(url)) {
                    waiting.onDownloadFailed(errorMsg);
                }
            }
        });
    }

    private List<DownloadListener> done(String url) {
        synchronized (mWaiting) {
            mWaitingPath.remove(url);
            return mWaiting.remove(url);
        }
    }

    private DownloadListener copyOnDone(final String from, final String to, final DownloadListener listener) {
        return new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                listener.onDownloadStarted();
            }

            @Override
            public void onDownloadProcess(double progress, long total) {
                listener.onDownloadProcess(progress, total);
            }

            @Override
            public void onDownloadCompleted() {
                try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(e.getMessage());
                    return;
                }
                listener.onDownloadCompleted();
            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                listener.onDownloadFailed(errorMsg);
            }
        };
    }

    private void put(Map<String, String> files, String url, String path) {
        if (!TextUtils.isEmpty(url)) {
            files.put(url, path);
        }
    }

    private static String lastSegment(String url) {
        return url == null ? null : url.substring(url.lastIndexOf("/") + 1);
    }

    private void putCache(int adType, AdData.AdInfo adInfo) {
        if (adType == 1) {
            mVideoAdInfo = adInfo;
        } else if (adType == 2) {
            mInterstitialAdInfo = adInfo;
        } else if (adType == 5) {
            mNativeAdInfoMap.put(adInfo.getpBlockId(), adInfo);
        }
    }

    public AdData.AdInfo getVideoAdInfoCache() {
        return mVideoAdInfo;
    }

    public AdData.AdInfo getInterstitialAdInfoCache() {
        return mInterstitialAdInfo;
    }

    public Map<String, AdData.AdInfo> getNativeAdInfoCache() {
        return mNativeAdInfoMap;
    }
}
