package com.valretix.strategy;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.SplashAdView;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.util.List;
import java.util.Map;

/**
 * Description : 开屏 ADX 自有广告：取第一条广告的图片，下载后交给 SplashAdView 展示
 */
public class SplashAdxStrategy implements SplashStrategy {
    private static final String TAG = "ValretixAds_SplashAdxStrategy";
    private Activity mActivity;
    private ViewGroup mContainer;
    private String mBlockId;
    private SplashAdListener mSplashAdListener;
    private SplashAdView mSplashAdView;

    public SplashAdxStrategy(Activity activity, ViewGroup container, String blockId, SplashAdListener splashAdListener) {
        mActivity = activity;
        mContainer = container;
        mBlockId = blockId;
        mSplashAdListener = splashAdListener;
    }

    /**
     * 数据在 key "AdData" 下，只使用第一条广告
     */
    @Override
    public void parseData(Map<String, Object> mediationResponse) {
        AdData adData = (AdData) mediationResponse.get("AdData");
        if (adData == null) {
            failure(ValretixAdsError.ADINFO_ERROR, "Splash adData is empty");
            return;
        }
        List<AdData.AdInfo> adInfos = adData.getAdInfos();
        if (adInfos.isEmpty() || adInfos.get(0) == null) {
            failure(ValretixAdsError.ADINFO_ERROR, "Splash adInfo is empty");
            return;
        }
        downloadResource(adInfos.get(0));
    }

    @Override
    public void downloadResource(final AdData.AdInfo config) {
        CacheManager.getInstance().startDownload(mActivity, config, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double progress, long total) {
            }

            @Override
            public void onDownloadCompleted() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chosePlatformAndShow(config);
                    }
                });
            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                failure(ValretixAdsError.IMAGE_DOWNLOAD_FAILED, errorMsg);
            }
        });
    }

    /**
     * 图片已缓存时，在主线程中把图片放入 SplashAdView
     */
    @Override
    public void chosePlatformAndShow(final AdData.AdInfo config) {
        if (mActivity.isFinishing()) {
            LogUtil.w(TAG, "activity is finishing");
            return;
        }
        String imagePath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + IdsUtil.getFileAllNameByUrl(config.getExtraInfo().getImgUrls().get(0));
        mSplashAdView = new SplashAdView(mActivity, mContainer, config, BitmapFactory.decodeFile(imagePath), new SplashAdListener() {
            @Override
            public void onAdSkip(long cacheTime) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(cacheTime);
                }
            }

            @Override
            public void onAdsReady(String blockId) {
            }

            @Override
            public void onAdsPresent(String blockId) {
                AdxReportHelper.report(config, mBlockId, "05");
                for (String url : config.getEventTraking().getReportDataShowUrls()) {
                    ReportHelper.getInstance().reportToDsp(url);
                }
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsPresent(mBlockId);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                AdxReportHelper.report(config, mBlockId, "06");
                for (String url : config.getEventTraking().getReportDataClickUrls()) {
                    ReportHelper.getInstance().reportToDsp(url);
                }
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsClick(mBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsDismissed(mBlockId, state);
                }
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                failure(error, message);
            }
        });
    }

    /**
     * 配置由 ValretixSplash 拉取后经 parseData 传入
     */
    @Override
    public void load() {
    }

    private void failure(ValretixAdsError error, String message) {
        LogUtil.w(TAG, "splash failure: " + message);
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(mBlockId, error, message);
        }
    }

    @Override
    public void onPause() {
        if (mSplashAdView != null) {
            mSplashAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mSplashAdView != null) {
            mSplashAdView.onResume();
        }
    }

    @Override
    public void onDestory() {
        if (mSplashAdView != null) {
            mSplashAdView.onDestory();
        }
    }
}
