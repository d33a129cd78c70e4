/*
 * Extends the AQuery helper so image loads on an ImageView go through DrawableAjaxCallback instead
 * of the parent's loader. The policy and proxy setters keep their own copies of the values before
 * delegating, and those copies go to DrawableAjaxCallback.async along with the activity and the
 * parent's progress and ah. Each load that runs then calls reset(), which clears policy here but
 * leaves proxyHost and activity set.
 */
package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import org.apache.http.HttpHost;

public class AQuery2 extends AQuery {

	private HttpHost proxyHost;
	/**
	 * Set only by the constructors that take an Activity, so it stays null when built from a View
	 * or a Context alone.
	 */
	private Activity activity;
	private int policy = 0;
	
	@Override
	public AQuery policy(int policy) {
		// Kept here because the load methods pass this copy, not the parent's, to
		// DrawableAjaxCallback.
		this.policy = policy;
		return super.policy(policy);
	}

	@Override
	protected void reset(){
		super.reset();
		// Back to 0, the field's starting value, so a policy applies only to the next load.
		policy = 0;
	}
	
	@Override
	public AQuery proxy(String host, int port){
		this.proxyHost = new HttpHost(host, port);
		return super.proxy(host, port);
	}
	
	public AQuery2(Activity act){
		super(act);
		this.activity = act;
	}
	
	public AQuery2(View view){
		super(view);		
	}
	
	public AQuery2(Context context){
		super(context);
	}
	
	public AQuery2(Activity act, View root){
		super(act, root);
		this.activity = act;
	}
	
	@Override
	protected AbstractAQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
			Bitmap preset, int fadeIn, float ratio, int animation, String accountId) {
		
		return loadImageWithBitmap(url, memCache, fileCache, targetWidth, fallbackId, preset, fadeIn, ratio, animation, accountId);
	}

	@Override
	protected AbstractAQuery image(String url, ImageOptions options, String accountId) {
		return loadImageWithOptions(url, options, accountId);
	}
	
	protected AQuery loadImageWithBitmap(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId, Bitmap defaultBitmap,
			int fadeIn, float ratio, int animation, String accountId) {

		// A non-ImageView target loads nothing and skips reset(), so pending settings carry over
		// to the next call.
		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(), (ImageView) view, url, memCache, fileCache,
					targetWidth, fallbackId, new BitmapDrawable(defaultBitmap), fadeIn, ratio, Float.MAX_VALUE, progress, ah, policy, animation,
					proxyHost, accountId);
			reset();
		}

		return self();
	}

	protected AQuery loadImageWithOptions(String url, ImageOptions options, String accountId) {

		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(), (ImageView) view, url, progress, ah, options,
					proxyHost, accountId);
			reset();
		}

		return self();
	}
	
	/**
	 * Same path as loadImageWithOptions, but the caller supplies the callback passed on to
	 * DrawableAjaxCallback.async.
	 */
	public AQuery image(String url, ImageOptions options, String accountId, DrawableAjaxCallback drawableAjaxCallback) {

		if (view instanceof ImageView) {
			DrawableAjaxCallback.async(activity, getContext(), (ImageView) view, url, progress, ah, options,
					proxyHost, accountId, drawableAjaxCallback);
			reset();
		}

		return self();
	}
}
