/*
 * Background thread that sends one GET to a URL and logs only the response code; any exception is
 * logged and swallowed.
 */
package com.jalnotra.video.web;

import com.jalnotra.util.AdNetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;

final class UrlPingThread extends Thread {
	private String url;
	UrlPingThread(String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		try {
			AdNetworkUtil.log("connection to URL:" + url);
			URL urlObj = new URL(url);
			// setFollowRedirects is static, so it changes the default for every HttpURLConnection
			// in the process.
			HttpURLConnection.setFollowRedirects(true);
			connection = (HttpURLConnection) urlObj.openConnection();
			// Connecting and reading each time out after 5000 ms, so a slow server cannot hold the
			// thread indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestProperty("Connection", "close");
			connection.setRequestMethod("GET");

			// getResponseCode sends the request and waits for the status line; the body is never
			// read.
			int responseCode = connection.getResponseCode();
			AdNetworkUtil.log("response code:" + responseCode + ", for URL:" + url);

		} catch (Exception e) {
			AdNetworkUtil.log(url + ": " + e.getMessage() + ":" + e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception ee) {

			}
		}
	}
}
