/*
 * Static helpers that read asset text, round-trip UTF-8 Base64, build a device identifier, read
 * the telephony device id, report the app's label, version and debug flag, pick the system locale,
 * and show dialogs and sharing on the UI thread. The identifier flows from getDeviceCRC to
 * getFakeDeviceCRC to getFakeIMEI, which builds a digit string from Build field lengths plus
 * getCpuDevice, hashes it and the serial with getCRC32 into a UUID, and then hashes that UUID's
 * text again into eight hex digits. Failures are caught and replaced by fallbacks such as "",
 * "unknown" or "null".
 */
package com.brineria.gwjniutils.gwcoreutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.brineria.gwjniutils.gwcoreutils.share.GWNativeShare;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class GWCoreUtils {

	private static String cpuSerial = "";	

	/**
	 * Appends a newline after each line, so line endings become \n and non-empty output always
	 * ends in one; an IO failure returns an empty string, the same as an empty file.
	 */
	public static String readTextFileFromAssets(Context ctx, String fileName) {
		try (InputStream is = ctx.getResources().getAssets().open(fileName);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr)) {

			String line = "";
			StringBuffer buffer = new StringBuffer(line);

			while ((line = br.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}

			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Base64.DEFAULT wraps long output into lines and ends it with a newline, so the result is not
	 * a single-line token.
	 */
	public static String encodeBase64(String text) {
		try {
			byte[] textBytes = text.getBytes("UTF-8");
			return Base64.encodeToString(textBytes, Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String decodeBase64(String text) {
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
		// here.
		byte[] decodeBytes = Base64.decode(text.getBytes(), Base64.DEFAULT);
		try {
			return new String(decodeBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getCpuDevice() {
		String result = Build.HARDWARE;
		if (result.length() < 2) {
			result = "unknown";
		}
		return result;
	}

	/**
	 * The prefix is "35" plus six digits, each the last digit of a field length; a BOARD of length
	 * 12 and a BRAND of length 7 give "3527" so far.
	 */
	private static String getFakeIMEI() {
		// each length digit is appended as text
		String fakeUdid = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;

		try {
			// If reading SERIAL by reflection throws, the CPU name is never appended, and the
			// fallback below hashes the bare digit string together with the literal serial.
			String serialNumber = android.os.Build.class.getField("SERIAL").get(null).toString();
			// 增加CPU平台标识
			fakeUdid += getCpuDevice();
			// Each CRC32 fits in 32 bits, so the upper word of both UUID halves is zero and the
			// text always starts with 00000000-.
			return new UUID(getCRC32(fakeUdid), getCRC32(serialNumber)).toString();
		} catch (Exception e) {
		}
		return new UUID(getCRC32(fakeUdid), getCRC32("serial")).toString();
	}

	public static String getRealIMEI(Context ctx) {
		String result = "null";
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getDeviceId();
		} catch (Exception e) {
		}

		// A missing, failing or all-zero id of 15 or 12 digits comes back as the text null, not a
		// null reference.
		if (result == null || result.equals("000000000000000") || result.equals("000000000000")) {
			result = "null";
		}
		return result;
	}

	public static String getDeviceCRC() {
		return getFakeDeviceCRC();
	}

	public static String getFakeDeviceCRC() {
		String udid = getFakeIMEI();

		long crc32 = -1;
		try {
			crc32 = getCRC32(udid.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// CRC32 values range from 0 to 2^32-1, so %08x yields exactly eight zero-padded hex
		// digits; for example, 0x1a2b becomes 00001a2b.
		return String.format("%08x", crc32);
	}

	public static long getCRC32(String text) {
		byte[] rawBytes = null;
		try {
			rawBytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			rawBytes = new byte[8];
		}
		CRC32 crc32 = new CRC32();
		crc32.update(rawBytes);
		return crc32.getValue();
	}

	public static long getCRC32(byte[] rawBytes) {
		CRC32 crc32 = new CRC32();
		crc32.update(rawBytes);
		return crc32.getValue();
	}

	public static String getAppName(Context context) {
		String appName = "unknown";
		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			appName = (String) pm.getApplicationLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appName;
	}

	public static String getAppVersion(Context context) {
		String version = "unknown";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static boolean isDebugVersion(Context context) {
		try {
			return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void showAlertDialog(final Activity activity, final String pTitle, final String pDesc) {
		try {
			if (activity != null) {
				// Posting to the UI thread lets callers on any thread show the dialog; a null
				// activity only logs an error.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
						mMaterialDialog.setTitle(pTitle).setMessage(pDesc).setNegativeButton("OK",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								});
						mMaterialDialog.show();
					}
				});
			} else {
				Log.e("GWCoreUtils", "Current Activity is null, can't show app.alertdialog");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Locale getSystemLanguage() {
		Locale locale = null;
		// From API 24 the first entry of the user's locale list is used; older versions fall back
		// to the default locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}
		return locale;
	}
	
	public static void openShareDialog(Activity activity, String title, String content) {
		try {
			GWNativeShare.openShareDialog(activity, title, content);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
