/*
 * Shows a full-screen splash image from the app's assets, waits SPLASH_DISPLAY_LENGHT
 * milliseconds, then asks for storage and network permissions through AndPermission. Control runs
 * from onCreate through getImageResource and a delayed post to reqPermissions and
 * requestPermission. On grant, game_StartMainActivity reads a class name from the
 * gameworks_jump_activity meta-data, finishes the splash and starts that class. On denial only a
 * toast and possibly a settings dialog appear, so the splash stays up, and the back key is
 * swallowed the whole time.
 */
package com.brineria.gameworks_splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gamweorks_payment_java.R;
import com.brineria.gwjniutils.gwcoreutils.permission.AndPermission;
import com.brineria.gwjniutils.gwcoreutils.permission.Permission;
import com.brineria.gwjniutils.gwcoreutils.permission.PermissionListener;
import com.brineria.gwjniutils.gwcoreutils.permission.Rationale;
import com.brineria.gwjniutils.gwcoreutils.permission.RationaleListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SplashActivity extends Activity {

	private Handler handler;

	/**
	 * Delay in milliseconds between showing the image and starting the permission request; 3000
	 * means three seconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;

	ImageView imgView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_launcher);

		imgView = (ImageView) findViewById(R.id.splashView);

		imgView.setVisibility(View.VISIBLE);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// onCreate already runs on the UI thread, so runOnUiThread executes this block at once
		// instead of queuing it.
		SplashActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getImageResource("pujia8_splash.png", imgView);
				
				GLog.Log("SplashActivity", "Loading splash");
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.d("SplashLauncherActivity", "Loading completed.");
						reqPermissions();
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		});
	}

	/**
	 * Left empty without calling super, so nothing is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the splash cannot be closed by it; every other
		// key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Opens the named asset, decodes it with default options and sets the bitmap on imageView.
	 * Errors from any of these steps are printed, not thrown, and the finally block closes the
	 * stream only if it was opened.
	 */
	public void getImageResource(String layoutName, ImageView imageView) {
		InputStream is = null;
		Bitmap bitMap = null;
		try {
			AssetManager am = this.getAssets();
			try {
				is = am.open(layoutName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			bitMap = BitmapFactory.decodeStream(is, null, opts);
			imageView.setImageBitmap(bitMap);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void reqPermissions() {
		SplashActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.requestPermission(SplashActivity.this);
			}
		});
	}

	/**
	 * When the meta-data entry is absent this only logs and returns, leaving the splash on screen;
	 * a class name that cannot be loaded only prints a stack trace.
	 */
	private void game_StartMainActivity() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setPackage(this.getPackageName());
			String jumpActivity = getJumpActivity();
			if (jumpActivity == null) {
				GLog.LogError("no gameworks_jump_activity found in metadata,exit");
				return;
			}
			intent.setClass(this, Class.forName(jumpActivity));
			this.finish();
			this.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the gameworks_jump_activity string from the application meta-data, or null when
	 * there is no meta-data bundle, no such key, or the package lookup fails.
	 */
	private String getJumpActivity() {
		String name = null;
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(
					this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				name = appInfo.metaData.getString("gameworks_jump_activity");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;

	}

	private void requestPermission(final Activity activity) {
		// Request code 104 is the value the switch in onFailed matches, so the denial toast
		// belongs to this request; onSucceed is the only path that reaches game_StartMainActivity.
		AndPermission.with(activity).requestCode(104)
				.permission(Permission.STORAGE, Permission.NETWORK).callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantedPermissions) {
						SplashActivity.this.game_StartMainActivity();
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						switch (requestCode) {
						case 104: {
							SplashActivity.this.showToast(activity, "存储权限申请被拒绝，应用程序可能无法正常启动");
							break;
						}

						}

						// A settings dialog opens only when hasAlwaysDeniedPermission accepts the
						// denied list; nothing on this path retries the request or launches the
						// game.
						if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
							AndPermission.defaultSettingDialog(activity, 300)
									.show();
						}
					}
				}).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						AndPermission.rationaleDialog(activity, rationale).show();
					}
				}).start();
	}

	private void showToast(final Activity context, final CharSequence text) {
		if (context == null || text == null) {
			return;
		}

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
