package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.androidquery.callback.ImageOptions;

/**
 * Fluent base of the view helpers: holds the view that the next call acts on and the settings of
 * the next load. The image load itself is done by the subclass.
 */
public abstract class AbstractAQuery<T extends AbstractAQuery<T>> {

	private Activity act;
	private Context context;
	private View root;
	protected View view;
	/** A view shown while the next load runs. */
	protected Object progress;
	/** The account handle of the next load. */
	protected Object ah;

	public AbstractAQuery(Activity act) {
		this.act = act;
	}

	public AbstractAQuery(View root) {
		this.root = root;
		this.view = root;
	}

	public AbstractAQuery(Activity act, View root) {
		this.root = root;
		this.view = root;
		this.act = act;
	}

	public AbstractAQuery(Context context) {
		this.context = context;
	}

	public Context getContext() {
		if (act != null) {
			return act;
		}
		if (root != null) {
			return root.getContext();
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	protected T self() {
		return (T) this;
	}

	/** The cache policy of the next load; the subclass that loads keeps it. */
	public T policy(int policy) {
		return self();
	}

	/** The proxy of later loads; the subclass that loads keeps it. */
	public T proxy(String host, int port) {
		return self();
	}

	/** Clears the settings of one load once it has been started. */
	protected void reset() {
		progress = null;
		ah = null;
	}

	/** Loads the image at url into the current ImageView, with memory and file cache. */
	public T image(String url) {
		image(url, true, true, 0, 0, null, 0, 0, 0, null);
		return self();
	}

	public T image(String url, ImageOptions options) {
		image(url, options, null);
		return self();
	}

	protected abstract AbstractAQuery<T> image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
			Bitmap preset, int fadeIn, float ratio, int animation, String accountId);

	protected abstract AbstractAQuery<T> image(String url, ImageOptions options, String accountId);
}
