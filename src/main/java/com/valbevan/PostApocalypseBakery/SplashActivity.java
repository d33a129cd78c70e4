/*
 * A splash screen that shows an image from assets for 3000 ms and then requests permissions
 * through AndPermission. It always asks for storage and network permissions, and adds phone
 * permissions when the manifest declares READ_PHONE_STATE. If the request succeeds, it starts the
 * activity named by the app metadata key "gameworks_jump_activity". onCreate shows the image and
 * schedules reqPermissions with a Handler. The permission callback calls game_StartMainActivity,
 * which looks up the class name through getJumpActivity. The back key is swallowed while the
 * splash is up.
 */
package com.valbevan.PostApocalypseBakery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.brineria.gwjniutils.gwcoreutils.permission.AndPermission;
import com.brineria.gwjniutils.gwcoreutils.permission.Permission;
import com.brineria.gwjniutils.gwcoreutils.permission.PermissionListener;
import com.brineria.gwjniutils.gwcoreutils.permission.Rationale;
import com.brineria.gwjniutils.gwcoreutils.permission.RationaleListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends Activity {

	private Handler handler;
	/**
	 * Delay in milliseconds between showing the image and requesting permissions.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;
	ImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置无标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		//加载splash
		setContentView(R.layout.activity_splash_launcher);
		imgView = (ImageView) findViewById(R.id.splashView);
		imgView.setVisibility(View.VISIBLE);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// onCreate already runs on the UI thread, so runOnUiThread runs this block immediately.
		runOnUiThread(new Runnable() {
			public void run() {
				getImageResource("pujia8_splash.png", imgView);
				GLog.Log("SplashActivity","Loading splash");
				// Created on the UI thread, this Handler runs the delayed task there after
				// SPLASH_DISPLAY_LENGHT.
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("SplashLauncherActivity", "Loading completed.");
						reqPermissions();
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		});
	}

	/**
	 * 返回键无作用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 根据名字，获取Assets文件夹里面的图片，并设置到 ImageView
	public void getImageResource(String imgFileName, ImageView imgView) {
		// A failed open only prints its stack trace, and the outer catch prints any other
		// exception, so this method never throws to its caller.
		try {
			AssetManager assetManager = getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open(imgFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			if (inputStream != null) {
				inputStream.close();
			}
			imgView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the request to the UI thread; the Handler callback that calls this method is itself
	 * already on that thread.
	 */
	private void reqPermissions() {
		runOnUiThread(new Runnable() {
			public void run() {
				requestPermission(SplashActivity.this);
			}
		});

	}

	/**
	 * Builds an explicit intent with setClass, giving it the MAIN action and this package. If the
	 * metadata key is missing, it logs and returns without finishing, so the splash stays open. If
	 * the class is not found, the splash finishes and nothing is started. On success, the splash
	 * finishes and then starts the target.
	 */
	private void game_StartMainActivity() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.setPackage(getPackageName());
			String jump_activity =getJumpActivity();
			if(jump_activity == null){
				GLog.LogError("no gameworks_jump_activity found in metadata,exit");
				return;
			}
			intent.setClass(this, Class.forName(jump_activity));
			finish();
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}

	private String getJumpActivity()
	{
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// getString returns null when the key is absent, and game_StartMainActivity treats null as
		// having no target.
		String jump_activity= appInfo.metaData.getString("gameworks_jump_activity");
		return jump_activity;
	}

	// 请求权限
	private void requestPermission(final Activity activity) {
		// Both branches below replace this starting value.
		String[] permissions=Permission.STORAGE;
		if (checkPermissionDefine("android.permission.READ_PHONE_STATE")) {
			// The phone permissions are included only when checkPermissionDefine finds the
			// permission in the manifest.
			permissions = concatArray(Permission.STORAGE, Permission.NETWORK,Permission.PHONE);
		} else {
			permissions = concatArray(Permission.STORAGE, Permission.NETWORK);
		}
		// Request code 104 tags this request. On success the game starts. On failure a toast
		// appears, and if any permission is permanently denied, a settings dialog opens with code
		// 300. The rationale callback shows a dialog before asking again.
		AndPermission.with(activity)
				.requestCode(104)
				.permission(permissions)
				.callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, List<String> grantPermissions) {
						game_StartMainActivity();
					}

					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						// 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
						if (requestCode ==104) {
							// The toast says the storage permission was denied and the app may not
							// start properly.
							showToast(activity, "存储权限申请被拒绝，应用程序可能无法正常启动");
						}
						if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
							AndPermission.defaultSettingDialog(activity, 300).show();
						}
					}

				})
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						// 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否开启。
						  AndPermission.rationaleDialog(activity, rationale).show();
					}
				})
				.start();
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

	/**
	 * Scans the permissions the manifest requests, not the ones the user has granted; a null list
	 * or a failed package lookup yields false.
	 */
	private boolean checkPermissionDefine(String permission){
		try {
			PackageInfo grantedPerms = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			String grantedPermissions[] = grantedPerms.requestedPermissions;
			if (grantedPermissions == null) {
				return false;
			}
			for(int i=0; i<grantedPermissions.length; i++) {
				if (grantedPermissions[i].equals(permission)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Example: first [a,b] with rest [c] and [d,e] gives a total of 5. copyOf returns
	 * [a,b,null,null,null] with the element type of first, then the copies fill offsets 2 and 3,
	 * giving [a,b,c,d,e]. With no rest arrays, the result is a plain copy of first.
	 */
	public static <T> T[] concatArray(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	/**
	 * Saves nothing, not even view state, because super is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}
}
