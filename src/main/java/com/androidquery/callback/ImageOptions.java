package com.androidquery.callback;

import android.graphics.drawable.Drawable;

/**
 * Settings of one image load.
 */
public class ImageOptions {
	public boolean memCache = true;
	public boolean fileCache = true;
	/** Width to decode down to, 0 for the full image. */
	public int targetWidth;
	/** Image resource shown when the load fails, 0 for none. */
	public int fallback;
	/** Shown while the image loads. */
	public Drawable preset;
	/** Fade-in time in milliseconds of an image that was not in memory, 0 for none. */
	public int fadeIn;
	/** Animation resource run on the view once the image is set, 0 for none. */
	public int animation;
}
