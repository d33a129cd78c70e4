/*
 * Reports a splash-ad click to the server and, if that report fails, stores the request JSON in
 * the local database. clickSplash builds a ClickSplashRequest from the current ad, stores a new
 * ClickSplashCallback and sends the request to "clickSplashAD". While the body is built, the
 * request passes its JSON text to that callback through setResponse. On success only an analytics
 * event is recorded. On error the saved text is written to the database unless the error message
 * carries a status that rules saving out.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.SaveExposeDataItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ClickSplashManager extends AdModule {
	public ClickSplashManager(Dorrarex dorrarex, AdItem adItem, String playId) {
		super(dorrarex);
		this.adItem = adItem;
		this.playId = playId;
	}

	@Override
	public void initHandler(Context context) {
	}

	@Override
	public ApiCallback createCallback() {

		// Returns whichever callback clickSplash stored last, so this is null until clickSplash
		// has run.
		return callback;
	}

	protected void clickSplash(Dorrarex dorrarex, String playId, String requestId) {
		ClickSplashRequest request = new ClickSplashRequest(dorrarex.getCurrentAd(), playId, requestId);
		// Each click gets a new callback, and ClickSplashRequest.buildRequest casts its callback
		// argument to this type and calls setResponse on it.
		callback = new ClickSplashCallback();
		String url = "clickSplashAD";
		sendRequest(url, request);
	}

	private void saveExposeData(String json) {
		JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null || json.equals("")) {
			return;
		}
		SaveExposeDataItem dataItem = new SaveExposeDataItem();
		JSONObject request = object.optJSONObject("request");
		// The token is the requestID inside the nested "request" object, or at the top level if
		// there is no such object; for {"request":{"requestID":"A1"}} the token is "A1".
		dataItem.setToken((request != null ? request : object).optString("requestID"));
		dataItem.setExposeitemJson(json);
		DbManager.getInstance(context).insert(dataItem, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(Error error) {
			}
		});
	}

	class ClickSplashCallback implements ApiCallback {

		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		@Override
		public void onSuccess(JSONObject response) {
			// 添加统计
			Map<String, String> args = new HashMap<String, String>();
			args.put("adid", adItem.getAdId());
			AnalyticsTracker.track("ActionSlpashRequestManager", args, 11);
		}

		@Override
		public void onError(Error error) {
			// 添加统计
			Map<String, String> args = new HashMap<String, String>();
			args.put("playid", playId);
			args.put("error", error != null ? error.toString() : "");
			AnalyticsTracker
					.track("ActionSlpashRequestManager", args, 12);

			// 打印失败日志
			String errorMessage = ErrorCode.API_ERROR_CODE_ACTION.toString();
			Logger.error("ActionSlpashRequestManager", errorMessage);

			JSONObject msg = null;
			boolean noSave = false;
			// Example: the message {"status":"01204"} parses to a JSONObject and prevents saving,
			// while a plain text message is not an object, so the JSON is still saved.
			if (error != null && !TextUtils.isEmpty(error.getMessage())) {
				Object stringMsg = null;
				try {
					JSONTokener jsonTokener = new JSONTokener(error.getMessage());
					if (jsonTokener != null) {
						stringMsg = jsonTokener.nextValue();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 如果msg是json对象，则转化为json然后尝试获取status
				if (stringMsg instanceof JSONObject) {
					try {
						msg = new JSONObject(error.getMessage());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if (msg != null && msg.has("status")
								&& (msg.optString("status").equals("01202") || msg.optString("status").equals("01204"))) {
							// 当status=01202或者status=01204的时候不做入库处理
							noSave = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			if (!noSave) {
				// The text saved here is the one captured by setResponse, so it still includes
				// requestType 3.
				saveExposeData(getResponse());
			}
		}

		String response;
	}

	private AdItem adItem;
	private ClickSplashCallback callback;
	private String playId;
}
