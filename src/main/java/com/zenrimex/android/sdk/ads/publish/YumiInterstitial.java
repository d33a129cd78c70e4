package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrimex.android.sdk.ads.constants.YumiConstants;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;
import com.zenrimex.android.sdk.ads.self.config.AdServer;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.net.RequestBuilder;
import com.zenrimex.android.sdk.ads.self.net.ResponseParser;
import com.zenrimex.android.sdk.ads.self.net.http.AdRequestTask;
import com.zenrimex.android.sdk.ads.self.net.http.ResponseCallback;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.device.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * 插屏：向广告服务器请求，下载图片素材，全屏展示
 */
public class YumiInterstitial {
    private static final String TAG = "YumiInterstitial";
    private final Activity activity;
    private final String yumiID;
    private final boolean auto;
    private IYumiInterstititalListener listener;
    private Bitmap image;
    private Dialog dialog;
    private boolean showWhenPrepared;
    private boolean destroyed;

    /**
     * @param yumiID 广告位 id
     * @param auto   关闭后自动请求下一个
     */
    public YumiInterstitial(Activity activity, String yumiID, boolean auto) {
        this.activity = activity;
        this.yumiID = yumiID;
        this.auto = auto;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        if (destroyed) {
            return;
        }
        image = null;
        AdRequestTask task = new AdRequestTask(AdServer.DEFAULT.getAddress(), activity);
        try {
            int[] size = ScreenUtils.getScreenSize(activity);
            JSONObject request = new JSONObject();
            request.put("id", "0");
            request.put("adLocationID", yumiID);
            request.put("sdkVersion", YumiConstants.getSdkVersionName());
            request.put("imp", RequestBuilder.buildImp(activity, size[0], size[1]));
            request.put("device", RequestBuilder.buildDevice(activity, false));
            request.put("app", RequestBuilder.buildApp(activity, yumiID));
            task.setParams(request);
        } catch (JSONException e) {
            failed(LayerErrorCode.ERROR_INTERNAL, e.toString());
            return;
        }
        task.request(new ResponseCallback() {
            @Override
            public void onResponse(String serverResponse, String message) {
                if (destroyed) {
                    return;
                }
                if (serverResponse == null) {
                    failed(LayerErrorCode.ERROR_NETWORK_ERROR, message);
                    return;
                }
                try {
                    JSONObject result = new JSONObject(serverResponse);
                    AdInfo info = ResponseParser.parse(result);
                    if (result.getInt("code") != 0) {
                        failed(LayerErrorCode.ERROR_INTERNAL, result.optString("message"));
                    } else if (info == null || info.getBid().getImageUrl().length() == 0) {
                        failed(LayerErrorCode.ERROR_NO_FILL, serverResponse);
                    } else {
                        download(info.getBid().getImageUrl());
                    }
                } catch (JSONException e) {
                    failed(LayerErrorCode.ERROR_INTERNAL, e.toString());
                }
            }
        });
    }

    private void download(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    ZplayDebug.e(TAG, "image download failed " + imageUrl, e, true);
                }
                final Bitmap loaded = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (loaded == null) {
                            failed(LayerErrorCode.ERROR_NETWORK_ERROR, imageUrl);
                            return;
                        }
                        image = loaded;
                        if (listener != null) {
                            listener.onInterstitialPrepared();
                        }
                        if (showWhenPrepared) {
                            showInterstitial(false);
                        }
                    }
                });
            }
        }).start();
    }

    private void failed(LayerErrorCode code, String detail) {
        ZplayDebug.w(TAG, "prepared failed " + code + " " + detail, true);
        if (listener != null) {
            listener.onInterstitialPreparedFailed(code);
        }
    }

    /**
     * @param showWhenPrepared 还没准备好时，准备好后立即展示
     */
    public void showInterstitial(boolean showWhenPrepared) {
        if (destroyed || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (image == null) {
            this.showWhenPrepared = showWhenPrepared;
            return;
        }
        this.showWhenPrepared = false;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ImageView picture = new ImageView(activity);
        picture.setImageBitmap(image);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
            }
        });
        root.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                image = null;
                if (destroyed) {
                    return;
                }
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
                if (auto) {
                    requestYumiInterstitial();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialExposure();
        }
    }

    public void onDestory() {
        destroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
