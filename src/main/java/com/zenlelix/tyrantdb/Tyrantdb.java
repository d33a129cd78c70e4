/*
 * Sends identify, alias and event records for one account as HTTP POSTs to a configurable host.
 * setAccount must run first: it sets the index, storage key, preference store, file storage and
 * thread pool that the tracking methods check or use. The current identify is held in memory and
 * mirrored to SharedPreferences and an SDStorage file under the same key, so autoIdentify can
 * restore it on a later run. Each tracking call builds a JSONObject and passes it to sendTyrantdb,
 * which queues a retrying request on a single worker thread.
 */
package com.zenlelix.tyrantdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenlelix.util.SDStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Tyrantdb {
	/**
	 * Static, so it is shared by every instance. The request URL is built when a request is
	 * queued, so setHost only affects requests queued after the change.
	 */
	private static String tyrantdbHost = "https://e.tapdb.net/";
	private static final String TAG = "Tyrantdb";
	private ThreadPoolExecutor threadPool;
	private SharedPreferences sharedPreferences;
	private SDStorage sdStorage;
	/**
	 * Account name sent as "index" in every payload, with "-debug" appended in debug mode. Null
	 * until setAccount succeeds, and most methods treat null as not configured.
	 */
	private String index;
	private String module;
	private String fileName = "__tyrantdb_sdstorage__";
	/**
	 * Preference and file-storage key from generateKey, shared by every read and write of the
	 * saved identify.
	 */
	private String key;
	private String identify;
	private boolean debug;
	/**
	 * Scratch buffer the worker reads each response into and then discards.
	 */
	private byte[] tmpBytes = new byte[255];

	public static void setHost(String host) {
		Tyrantdb.tyrantdbHost = host;
	}

	/**
	 * Every failed check logs and returns before any field is assigned, so an earlier
	 * configuration stays in effect.
	 */
	public void setAccount(Context context, String index, String module,
			String category, boolean debug) {
		if (index == null || index.length() == 0) {
			log("Account is empty, need a nonempty string.");
			return;
		}

		if (category == null || category.length() == 0) {
			log("Catogery is empty, need a nonempty string.");
			return;
		}

		if (context == null) {
			log("Context is null, Tyrantdb will not work.");
			return;
		}

		this.debug = debug;
		if (this.debug) {
			this.index = index + "-debug";
		} else {
			this.index = index;
		}

		// An empty or null module keeps whatever module was set before.
		if (module != null && module.length() != 0) {
			this.module = module;
		}

		Context appContext = context.getApplicationContext();
		sdStorage = new SDStorage(fileName, appContext);
		// Built from the raw index, not the suffixed one. For example, index "game", category
		// "user" and debug true give "__tyrantdb__game__user__1__".
		key = generateKey(index, category, debug);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		// shutdown still lets tasks already queued on the old pool run, while new requests go to
		// the fresh pool.
		if (threadPool != null) {
			threadPool.shutdown();
		}
		threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		if (sharedPreferences == null) {
			log("sharedPreferences is not avaliable, some infomation will be lost.");
		}
	}

	public String getAccount() {
		if (index == null) {
			return null;
		}

		if (debug) {
			// Removes the six-character "-debug" suffix, so "game-debug" (length 10) becomes
			// substring(0, 4), "game".
			return index.substring(0, index.length() - 6);
		} else {
			return index;
		}
	}

	public boolean hasSavedIdentify() {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return false;
		}

		String tmpValue = null;
		try {
			tmpValue = sharedPreferences != null ? sharedPreferences.getString(
					key, null) : null;
		} catch (ClassCastException e) {
			// After the reset, tmpValue stays null, so the SDStorage copy decides the result.
			log("sharedPreferences data error, reset it.");
			sharedPreferences.edit().putString(key, null).commit();
		}

		// Preferences are checked first. The file copy is read only when preferences hold no
		// value.
		if (tmpValue == null) {
			return sdStorage.readValue(key) != null;
		} else {
			return tmpValue != null;
		}
	}

	public String getSavedIdentify() {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return null;
		}

		// Same lookup order as hasSavedIdentify: preferences, then the SDStorage file.
		if (sharedPreferences != null
				&& sharedPreferences.getString(key, null) != null) {
			return sharedPreferences.getString(key, null);
		} else {
			return sdStorage.readValue(key);
		}
	}

	public void autoIdentify() {
		autoIdentify(null, null, null);
	}

	public void autoIdentify(JSONObject properties) {
		autoIdentify(properties, null, null);
	}

	public void autoIdentify(JSONObject properties, String ip, String timestamp) {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// Once an identify is in memory, autoIdentify neither reloads nor regenerates it.
		if (this.identify != null) {
			log("Already exists identify, will do nothing.");
			return;
		}

		String tmpIdentify = null;
		try {
			tmpIdentify = sharedPreferences != null ? sharedPreferences
					.getString(key, null) : null;
		} catch (ClassCastException e) {
			log("sharedPreferences data error, reset it.");
			sharedPreferences.edit().putString(key, null).commit();
		}

		// Falls back in order: preferences, then the file, then a new random UUID. A new UUID is
		// stored by identify because it differs from the null in-memory value.
		if (tmpIdentify == null) {
			tmpIdentify = sdStorage.readValue(key);
		}
		if (tmpIdentify == null || tmpIdentify.length() == 0) {
			tmpIdentify = generateUUID();
		}
		identify(tmpIdentify, properties, ip, timestamp);
	}

	public void identify(String identify) {
		identify(identify, null, null, null);
	}

	public void identify(String identify, JSONObject properties) {
		identify(identify, properties, null, null);
	}

	public void setProperties(JSONObject properties) {
		identify(null, properties, null, null);
	}

	public void identify(String identify, JSONObject properties, String ip,
			String timestamp) {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// With an empty identify, properties are sent under the current identify, which is how
		// setProperties works. With the same identify and no properties, nothing is sent.
		if ((identify == null || identify.length() == 0)
				&& (properties == null || properties.length() == 0)) {
			log("Identify and properties are both empty, will do nothing.");
			return;
		}

		if (identify == null || identify.length() == 0) {
			if (this.identify == null) {
				log("Haven't set identify yet, please specify an identify first.");
				return;
			}
		} else {
			if (identify.equals(this.identify)) {
				if (properties == null || properties.length() == 0) {
					return;
				}
			} else {
				// A new identify is saved to both stores before the request is queued, so it is
				// kept even if sending never succeeds.
				this.identify = identify;
				if (sharedPreferences != null) {
					sharedPreferences.edit().putString(key, this.identify)
							.commit();
				}
				sdStorage.writeProperties(key, this.identify);
			}
		}

		// Optional fields are added only when non-empty, and module only when setAccount stored
		// one.
		JSONObject data = new JSONObject();
		try {
			data.put("identify", this.identify);
			data.put("index", index);
			if (properties != null && properties.length() != 0) {
				data.put("properties", properties);
			}
			if (ip != null && ip.length() != 0) {
				data.put("ip", ip);
			}
			if (timestamp != null && timestamp.length() != 0) {
				data.put("timestamp", timestamp);
			}
			if (module != null) {
				data.put("module", module);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTyrantdb(data, "identify");
	}

	public String getIdentify() {
		return identify;
	}

	public void clearIdentify() {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// Removes the identify from memory and both stores, so a later autoIdentify generates a
		// fresh UUID.
		this.identify = null;
		if (sharedPreferences != null) {
			sharedPreferences.edit().remove(key).commit();
		}
		sdStorage.cleanValue(key);
	}

	public void alias(String alias) {
		alias(alias, null, null);
	}

	public void alias(String alias, String ip, String timestamp) {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		if (identify == null) {
			log("Haven't set identify yet, please call autoIdentify or identify first.");
			return;
		}

		if (alias == null || alias.length() == 0) {
			log("Alias is empty, will do nothing.");
			return;
		}

		if (identify.equals(alias)) {
			return;
		}

		// The payload keeps the old identify next to the alias. The in-memory identify is replaced
		// only afterwards.
		JSONObject data = new JSONObject();
		try {
			data.put("identify", identify);
			data.put("index", index);
			data.put("alias", alias);
			if (ip != null && ip.length() != 0) {
				data.put("ip", ip);
			}
			if (timestamp != null && timestamp.length() != 0) {
				data.put("timestamp", timestamp);
			}
			if (module != null) {
				data.put("module", module);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		identify = alias;
		if (sharedPreferences != null) {
			sharedPreferences.edit().putString(key, identify).commit();
		}
		sdStorage.writeProperties(key, identify);

		sendTyrantdb(data, "alias");
	}

	public void event(String name) {
		event(name, null, null, null);
	}

	public void event(String name, JSONObject properties) {
		event(name, properties, null, null);
	}

	public void event(String name, JSONObject properties, String ip,
			String timestamp) {
		if (index == null) {
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		if (identify == null) {
			log("Haven't set identify yet, please call autoIdentify or identify first.");
			return;
		}

		if (name == null || name.length() == 0) {
			log("Name is empty, will do nothing.");
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("identify", identify);
			data.put("index", index);
			data.put("name", name);
			if (properties != null && properties.length() != 0) {
				data.put("properties", properties);
			}
			if (ip != null && ip.length() != 0) {
				data.put("ip", ip);
			}
			if (timestamp != null && timestamp.length() != 0) {
				data.put("timestamp", timestamp);
			}
			if (module != null) {
				data.put("module", module);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendTyrantdb(data, "event");
	}

	public int getOperationCount() {
		// Counts only waiting tasks, not the one being sent. threadPool exists only after
		// setAccount.
		return threadPool.getQueue().size();
	}

	private void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Returns null for an empty index or category. setAccount has already rejected those, so a
	 * stored key is never null.
	 */
	private String generateKey(String index, String category, boolean debug) {
		if (index == null || index.length() == 0 || category == null
				|| category.length() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("__tyrantdb__");
		sb.append(index);
		sb.append("__");
		sb.append(category);
		sb.append("__");
		sb.append(debug ? "1" : "0");
		sb.append("__");
		return sb.toString();
	}

	private String generateUUID() {
		return UUID.randomUUID().toString();
	}

	private void sendTyrantdb(JSONObject data, final String method) {
		try {
			// URLEncoder turns spaces into '+', and the replace changes those to %20. For example,
			// "a b" becomes "a+b" and then "a%20b". A literal '+' is already encoded as %2B, so it
			// is unaffected.
			byte[] tmp = URLEncoder.encode(data.toString(), "UTF-8")
					.replaceAll("\\+", "%20").getBytes("UTF-8");

			final byte[] postBytes = tmp;
			final String urlString = tyrantdbHost + method;

			// When 500 tasks are waiting, shutdownNow drops them and interrupts the running task.
			// A new pool then replaces the old one.
			if (threadPool.getQueue().size() >= 500) {
				threadPool.shutdownNow();
				threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
				// This goes back through event and sendTyrantdb, so the notice is queued on the
				// new pool under the current identify.
				event("queueFullError");
			} else {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						// Retries every two seconds until the server answers HTTP 200 or the
						// thread is interrupted.
						while (true) {
							if (Thread.interrupted()) {
								break;
							}

							HttpURLConnection connection = null;
							OutputStream outputStream = null;
							InputStream inputStream = null;
							try {
								connection = (HttpURLConnection) new URL(
										urlString).openConnection();
								connection.setReadTimeout(5 * 1000);
								connection.setDoOutput(true);
								connection.setUseCaches(false);
								connection.setRequestMethod("POST");
								// The fixed length matches the encoded body exactly, so the
								// request is streamed without chunking.
								connection.setFixedLengthStreamingMode(postBytes.length);

								outputStream = connection.getOutputStream();
								outputStream.write(postBytes);
								outputStream.flush();

								inputStream = connection.getInputStream();
								// The response body is read to the end and discarded before the
								// status is checked.
								while (true) {
									int length = inputStream.read(tmpBytes);
									if (length != -1) {
										// nothing to do here.
									} else {
										break;
									}
								}

								// Any status other than 200 falls through to the two-second sleep
								// and another attempt.
								if (HttpURLConnection.HTTP_OK == connection
										.getResponseCode()) {
									break;
								}

								try {
									Thread.sleep(2 * 1000);
								} catch (InterruptedException e) {
									// An interrupt during the wait, such as from shutdownNow, ends
									// this task without another attempt.
									break;
								}
							} catch (IOException e) {
								log("Send tyrantdb http request error. Message: "
										+ e.getMessage());

								try {
									Thread.sleep(2 * 1000);
								} catch (InterruptedException e1) {
									break;
								}
							} catch (Exception e) {
								log("Unknown error. Message: " + e.getMessage());
								try {
									Thread.sleep(2 * 1000);
								} catch (InterruptedException e1) {
									break;
								}
							} finally {
								// Streams are closed and the connection is released after every
								// attempt, whether it succeeded or not.
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (connection != null) {
									connection.disconnect();
								}
							}
						}
					}
				});
			}
		} catch (UnsupportedEncodingException e1) {
			// should never catch this exception .
			e1.printStackTrace();
		}
	}

}
