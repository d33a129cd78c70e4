package com.dorrarex.SDK;

import android.content.Context;

/**
 * A no-op module: it passes no Dorrarex to AdModule, init does nothing, and the callback stays
 * null.
 */
class DefaultSplashManager extends AdModule {

	protected DefaultSplashManager(){
		super(null);
	}
	@Override
	public void initHandler(Context context) {
	}

	@Override
	public ApiCallback createCallback() {

		return callback;
	}

	private ApiCallback callback;
}
