/*
 * Installs MultiDex right after the base context is attached, so classes in secondary dex files
 * can load.
 */
package com.valbevan.PostApocalypseBakery;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class GameMainApplication extends Application {
    @Override
	protected void attachBaseContext(Context base) {
	super.attachBaseContext(base);
        MultiDex.install(this);
	}
}
