package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.apache.http.HttpHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one image into an ImageView: from the memory cache, else the file cache, else over HTTP,
 * decoded on a worker thread and set on the main thread. Override
 * {@link #callback(String, ImageView, Drawable, int)} to handle the result yourself.
 */
public class DrawableAjaxCallback {

	private static final String TAG = "DrawableAjaxCallback";
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
	private static final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();
	private static final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});

	private ImageOptions options;
	private Object progress;
	private HttpHost proxy;
	private File cacheDir;

	public static void async(Activity act, Context context, ImageView iv, String url, boolean memCache, boolean fileCache,
			int targetWidth, int fallbackId, Drawable preset, int fadeIn, float ratio, float anchor, Object progress,
			Object ah, int policy, int animation, HttpHost proxy, String accountId) {
		ImageOptions options = new ImageOptions();
		options.memCache = memCache;
		options.fileCache = fileCache;
		options.targetWidth = targetWidth;
		options.fallback = fallbackId;
		options.preset = preset;
		options.fadeIn = fadeIn;
		options.animation = animation;
		async(act, context, iv, url, progress, ah, options, proxy, accountId);
	}

	public static void async(Activity act, Context context, ImageView iv, String url, Object progress, Object ah,
			ImageOptions options, HttpHost proxy, String accountId) {
		async(act, context, iv, url, progress, ah, options, proxy, accountId, new DrawableAjaxCallback());
	}

	public static void async(Activity act, Context context, ImageView iv, String url, Object progress, Object ah,
			ImageOptions options, HttpHost proxy, String accountId, DrawableAjaxCallback callback) {
		final DrawableAjaxCallback cb = callback != null ? callback : new DrawableAjaxCallback();
		cb.options = options != null ? options : new ImageOptions();
		cb.progress = progress;
		cb.proxy = proxy;
		cb.cacheDir = new File(context.getCacheDir(), "aquery");
		cb.load(context, iv, url);
	}

	private void load(final Context context, final ImageView iv, final String url) {
		final Object token = new Object();
		pending.put(iv, token);
		if (url == null || url.length() == 0) {
			callback(url, iv, null, 0);
			return;
		}
		final String key = url + "#" + options.targetWidth;
		Bitmap cached = options.memCache ? memoryCache.get(key) : null;
		if (cached != null) {
			callback(url, iv, new BitmapDrawable(context.getResources(), cached), HttpURLConnection.HTTP_OK);
			return;
		}
		if (options.preset instanceof BitmapDrawable && ((BitmapDrawable) options.preset).getBitmap() == null) {
			iv.setImageDrawable(null);
		} else {
			iv.setImageDrawable(options.preset);
		}
		showProgress(true);
		workers.execute(new Runnable() {
			@Override
			public void run() {
				int[] code = {0};
				final Bitmap bitmap = fetch(url, code);
				final int status = code[0];
				if (bitmap != null && options.memCache) {
					memoryCache.put(key, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
						if (pending.get(iv) != token) {
							return;
						}
						Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
						callback(url, iv, drawable, status);
						if (drawable != null && options.fadeIn > 0) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(options.fadeIn);
							iv.startAnimation(fade);
						}
					}
				});
			}
		});
	}

	/**
	 * Sets the image, or the fallback image when drawable is null. code is the HTTP status, 200 for
	 * a cached image, 0 when there was no answer.
	 */
	protected void callback(String url, ImageView iv, Drawable drawable, int code) {
		if (drawable != null) {
			iv.setImageDrawable(drawable);
			if (options.animation > 0) {
				iv.startAnimation(AnimationUtils.loadAnimation(iv.getContext(), options.animation));
			}
		} else if (options.fallback > 0) {
			iv.setImageResource(options.fallback);
		}
	}

	private void showProgress(boolean show) {
		if (progress instanceof View) {
			((View) progress).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private Bitmap fetch(String url, int[] code) {
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		try {
			byte[] data;
			if (options.fileCache && file.isFile()) {
				data = Files.readAllBytes(file.toPath());
				code[0] = HttpURLConnection.HTTP_OK;
			} else {
				data = download(url, code);
				if (data == null) {
					return null;
				}
				if (options.fileCache && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
			}
			return decode(data, options.targetWidth);
		} catch (IOException e) {
			Log.d(TAG, "load " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	private byte[] download(String url, int[] code) throws IOException {
		URL u = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? u.openConnection()
				: u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHostName(), proxy.getPort()))));
		try {
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(15 * 1000);
			code[0] = connection.getResponseCode();
			if (code[0] != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/** Decodes, halving the size while the image stays at least targetWidth wide. */
	private static Bitmap decode(byte[] data, int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (targetWidth > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= targetWidth) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
