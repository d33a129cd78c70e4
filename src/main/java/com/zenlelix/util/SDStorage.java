package com.zenlelix.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key-value store in a properties file at the root of external storage, so that its values
 * outlive an uninstall and reinstall of the app. Every call reads the file again, so several
 * instances on one file see each other's writes.
 */
public class SDStorage {
	private static final String TAG = "SDStorage";
	private static final Object lock = new Object();
	private File file;

	public SDStorage(String fileName, Context context) {
		file = new File(Environment.getExternalStorageDirectory(), fileName);
	}

	public String readValue(String key) {
		if (key == null) {
			return null;
		}
		synchronized (lock) {
			return load().getProperty(key);
		}
	}

	public void writeProperties(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		synchronized (lock) {
			Properties properties = load();
			properties.setProperty(key, value);
			store(properties);
		}
	}

	public void cleanValue(String key) {
		if (key == null) {
			return;
		}
		synchronized (lock) {
			Properties properties = load();
			if (properties.remove(key) != null) {
				store(properties);
			}
		}
	}

	private Properties load() {
		Properties properties = new Properties();
		if (!file.isFile()) {
			return properties;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (IOException e) {
			Log.d(TAG, "read " + file + " failed: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return properties;
	}

	private void store(Properties properties) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			properties.store(out, null);
		} catch (IOException e) {
			Log.d(TAG, "write " + file + " failed: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
