/*
 * Requests native ads for one app id and position, turns the JSON reply into AdBean objects, and
 * reports impressions and clicks for them. requestAd builds a signed parameter map, saves it in
 * requestParams and runs AdRequestTask on the single-thread executor. That task parses the reply
 * into adList and posts a message to CallbackHandler, which calls the NativeAdCallBack on the main
 * looper. reportImpression and reportClick look ads up in adList by id and reuse requestParams, so
 * they send nothing useful before a request has succeeded. A click may register a
 * DownloadStatusReceiver, which feeds download progress back through the same handler.
 */
package com.jalnotra.adnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.util.HttpRequestTask;
import com.jalnotra.util.SignUtil;
import com.jalnotra.interfaces.NativeAdCallBack;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.NativeAdBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewNative
{

	/**
	 * Ads from the latest parsed reply; null until the first reply is parsed, then replaced
	 * wholesale by each AdRequestTask.
	 */
	private List adList;
	private String appId;
	private NativeAdCallBack adCallback;
	/**
	 * Static, so the value set on one instance applies to every instance; 0 routes clicks through
	 * KyAdBaseView.clickEvent and 1 opens the link with a VIEW intent.
	 */
	private static int browserType;
	CallbackHandler callbackHandler;
	private Context context;
	/**
	 * Has one worker thread, so ad requests and tracking calls run one at a time in submission
	 * order; delayed tracking calls are scheduled on it too.
	 */
	private ScheduledExecutorService executor;
	private int adAct;
	private int adStyle;
	private int adType;
	private String posId;
	private String userAgent;
	/**
	 * Parameter map of the last requestAd call; buildTrackingUrl reads bi, sv, st, aid, sy, as,
	 * nt, se, ud and ro from it and overwrites ti in place.
	 */
	private HashMap requestParams;
	/**
	 * Query keys of the ad request; requestAd and buildTrackingUrl use the same string literals
	 * directly rather than these constants.
	 */
	public static final String ANDID = "andid";
	public static final String APPID = "aid";
	public static final String AS = "as";
	public static final String AV = "av";
	public static final String BATTERY = "bty";
	public static final String BI = "bi";
	public static final String CO = "ac";
	public static final String DB = "db";
	public static final String DENY = "deny";
	public static final String DT = "dt";
	public static final String DU = "du";
	public static final String GD = "gd";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String MA = "ma";
	public static final String NT = "nt";
	public static final String OV = "ov";
	public static final String POSID = "posId";
	public static final String RE = "re";
	public static final String RO = "ro";
	public static final String SE = "se";
	public static final String ST = "st";
	public static final String SV = "sv";
	public static final String SY = "sy";
	public static final String TI = "ti";
	public static final String TM = "tm";
	public static final String TO = "to";
	public static final String UA = "ua";
	public static final String UD = "ud";

	public AdViewNative(Context adContext, String adAppId, String adPosId, NativeAdCallBack nativeadcallback)
	{
		// Several of these defaults are overwritten further down in this constructor: adStyle ends
		// as 6 and the executor is created with one thread.
		executor = null;
		adType = 0;
		appId = "";
		posId = "";
		adAct = 3;
		adStyle = 0;
		executor = Executors.newScheduledThreadPool(1);
		userAgent = "";
		context = adContext;
		appId = adAppId;
		posId = adPosId;
		adStyle = 6;
		adCallback = nativeadcallback;
		callbackHandler = new CallbackHandler(this);
		// Read once here and sent as "ua" with every ad request from this instance.
		userAgent = AdNetworkUtil.getUserAgent(adContext);
		// Lets requestAd send KyAdBaseView.batteryLevel as "bty".
		KyAdBaseView.registerBatteryReceiver(adContext);
	}

	/**
	 * Copies the ad's "native" JSON into a new NativeAdBean attached to adbean. An empty string
	 * leaves adbean unchanged, and a JSONException part-way leaves the partly filled bean
	 * unattached while adbean is still returned. Absent keys leave their setters uncalled rather
	 * than writing null or 0.
	 */
	private static AdBean applyNativeData(String nativeJson, AdBean adbean)
	{
		if (TextUtils.isEmpty(nativeJson))
			return adbean;
		NativeAdBean nativeadbean = new NativeAdBean();
		try
		{
			JSONObject jsonobject = new JSONObject(nativeJson);
			nativeadbean.setAdId(adbean.getAdId());

			if (jsonobject.has("icon"))
			{
				// The raw icon JSON is kept as a string and is also split into url, h and w.
				String iconJson = jsonobject.optJSONObject("icon").toString();
				nativeadbean.setIcon(iconJson);
				JSONObject iconObject = new JSONObject(iconJson);
				if (iconObject != null && iconObject.length() > 0)
				{
					if (iconObject.has("url"))
						nativeadbean.setIconUrl(iconObject.optString("url", null));
					if (iconObject.has("h"))
						nativeadbean.setIconHeight(iconObject.optInt("h", 0));
					if (iconObject.has("w"))
						nativeadbean.setIconWidth(iconObject.optInt("w", 0));
				}
			}

			if (jsonobject.has("logo"))
			{
				String logoJson = jsonobject.optJSONObject("logo").toString();
				nativeadbean.setLogo(logoJson);
				JSONObject logoObject = new JSONObject(logoJson);
				if (logoObject != null && logoObject.length() > 0)
				{
					if (logoObject.has("url"))
						nativeadbean.setLogoUrl(logoObject.optString("url", null));
					if (logoObject.has("h"))
					    nativeadbean.setLogoHeight(logoObject.optInt("h", 0));
					if (logoObject.has("w"))
						nativeadbean.setLogoWidth(logoObject.optInt("w", 0));
				}
			}

			if (jsonobject.has("images"))
			{
				// Read as text and re-parsed as an array, so the raw images text is stored too;
				// each element overwrites url, h and w, so with two images carrying urls a and b
				// only b is kept.
				String imagesJson = jsonobject.optString("images").toString();
				nativeadbean.setImages(imagesJson);
				JSONArray jsonarray = new JSONArray(imagesJson);
				for (int i = 0; i < jsonarray.length(); i++)
				{
					JSONObject imageObject = jsonarray.getJSONObject(i);
					if (imageObject != null && imageObject.length() > 0)
					{
						if (imageObject.has("url"))
							nativeadbean.setImageUrl(imageObject.optString("url", null));
						if (imageObject.has("h"))
							nativeadbean.setImageHeight(imageObject.optInt("h", 0));
						if (imageObject.has("w"))
							nativeadbean.setImageWidth(imageObject.optInt("w", 0));
					}
				}
			}
			
			if (jsonobject.has("ver"))
				nativeadbean.setVer(jsonobject.optInt("ver", 0));
			
			if (jsonobject.has("title"))
				nativeadbean.setTitle(jsonobject.optString("title", null));
			if (jsonobject.has("desc"))
				nativeadbean.setDesc(jsonobject.optString("desc", null));
			if (jsonobject.has("ctatext"))
				nativeadbean.setCtaText(jsonobject.optString("ctatext", null));
			if (jsonobject.has("desc2"))
				nativeadbean.setDesc2(jsonobject.optString("desc2", null));
			if (jsonobject.has("rating"))
				nativeadbean.setRating(jsonobject.optString("rating", null));
			if (jsonobject.has("likes"))
				nativeadbean.setLikes(jsonobject.optString("likes", null));
			if (jsonobject.has("downloads"))
				nativeadbean.setDownloads(jsonobject.optString("downloads", null));
			if (jsonobject.has("price"))
				nativeadbean.setPrice(jsonobject.optString("price", null));
			if (jsonobject.has("saleprice"))
				nativeadbean.setSalePrice(jsonobject.optString("saleprice", null));
			if (jsonobject.has("phone"))
				nativeadbean.setPhone(jsonobject.optString("phone", null));
			if (jsonobject.has("address"))
				nativeadbean.setAddress(jsonobject.optString("address", null));
			if (jsonobject.has("displayurl"))
				nativeadbean.setDisplayUrl(jsonobject.optString("displayurl", null));
			if (jsonobject.has("sponsored"))
				nativeadbean.setSponsored(jsonobject.optString("sponsored", null));
			adbean.setNativeAdBean(nativeadbean);
			return adbean;
		} catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
		}
		return adbean;
	}

	/**
	 * Builds the report query from the ad and the saved request parameters. ti is refreshed to the
	 * current time in seconds before signParams runs, so the "to" token matches the new timestamp;
	 * this writes into the shared requestParams map. An exception while appending returns null.
	 */
	private String buildTrackingUrl(AdBean adbean, HashMap hashmap)
	{
		// Seconds, not milliseconds: 1234567 ms gives 1234.
		long timestamp = System.currentTimeMillis() / 1000L;
		hashmap.put("ti", Long.valueOf(timestamp));
		try
		{
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append("adi=").append(adbean.getAdId()).append("&ai=").append(adbean.getAi()).append("&bi=").append(hashmap.get("bi")).append("&sv=").append(hashmap.get("sv")).append("&st=").append(hashmap.get("st")).append("&aid=").append(hashmap.get("aid")).append("&sy=").append(hashmap.get("sy")).append("&as=").append(hashmap.get("as")).append("&nt=").append(hashmap.get("nt")).append("&se=").append(hashmap.get("se")).append("&ud=").append(hashmap.get("ud")).append("&ti=").append(timestamp).append("&to=").append(signParams(hashmap)).append("&ro=").append(hashmap.get("ro")).append("&src=").append(adbean.getSrc());
			String query = stringbuilder.toString();
			return query;
		} catch (Exception exception)
		{
			return null;
		}
	}

	/**
	 * Joins key=value pairs with "&", URL-encoding each value; order follows HashMap iteration and
	 * is unspecified. Every pair gets a leading "&", so the first one is trimmed: {a=1, b="x y"}
	 * gives "a=1&b=x+y" or the reverse order. An empty map returns "".
	 */
	private static String joinQuery(HashMap hashmap)
	{
		String query = "";
		Iterator iterator = hashmap.keySet().iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			String key = (String) iterator.next();
			query = (new StringBuilder()).append(query).append("&").append(key).append("=").append(encodeValue(hashmap.get(key))).toString();
		} while (true);
		if (query.length() > 0 && query.startsWith("&"))
		{
			String trimmed = query.substring(1, query.length());
			return trimmed;
		}
		else
		{
			return query;
		}
	}

	/**
	 * String.valueOf turns null into the text "null"; UTF-8 is a charset every Java platform must
	 * support, so the fallback is not expected to run.
	 */
	private static String encodeValue(Object value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException encodingException)
		{
			return String.valueOf(value);
		}
	}

	/**
	 * Turns the ads JSON array into AdBean objects; null input returns null and text that is not a
	 * JSON array returns an empty list. Each entry has its own try, so a malformed entry is
	 * printed and skipped while the others are kept. Missing fields default to act 1, rlt 3, sdt
	 * 2, cnl 2, other numbers 0 and strings null.
	 */
	private ArrayList parseAdList(String adsJson)
	{
		if (adsJson == null)
			return null;
		ArrayList arraylist = new ArrayList();
		try
		{
			JSONArray jsonarray = new JSONArray(adsJson);
			for (int i = 0; i < jsonarray.length(); i++)
			{
				try
				{
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				AdBean adbean = new AdBean();
				String aic = jsonobject.optString("aic", null);
				adbean.setAic(aic);
				String ai = jsonobject.optString("ai", null);
				adbean.setAi(ai);
				JSONArray apiArray = jsonobject.optJSONArray("api");
				// Only the first element of "api" is kept; it may be replaced below by the cleaned
				// api text.
				if (apiArray != null && apiArray.length() > 0)
					adbean.setApi(apiArray.getString(0));
				String al = jsonobject.optString("al", null);
				adbean.setAl(al);
				String abi = jsonobject.optString("abi", null);
				adbean.setAbi(abi);
				String abc = jsonobject.optString("abc", null);
				adbean.setAbc(abc);
				String atc = jsonobject.optString("atc", null);
				adbean.setAtc(atc);
				String ast = jsonobject.optString("ast", null);
				adbean.setAst(ast);
				String ati = jsonobject.optString("ati", null);
				adbean.setAti(ati);
				Integer at = Integer.valueOf(jsonobject.optInt("at", 0));
				adbean.setAt(at);
				String adi = jsonobject.optString("adi", null);
				adbean.setAdi(adi);
				String ate = jsonobject.optString("ate", null);
				adbean.setAte(ate);
				String su = jsonobject.optString("su", null);
				adbean.setSu(su);
				String giu = jsonobject.optString("giu", null);
				adbean.setGiu(giu);
				Integer act = Integer.valueOf(jsonobject.optInt("act", 1));
				adbean.setAct(act);
				String apn = jsonobject.optString("apn", null);
				adbean.setApn(apn);
				String adl = jsonobject.optString("adl", null);
				adbean.setAdl(adl);
				String dan = jsonobject.optString("dan", null);
				adbean.setDan(dan);
				String dai = jsonobject.optString("dai", null);
				adbean.setDai(dai);
				String dpn = jsonobject.optString("dpn", null);
				adbean.setDpn(dpn);
				Integer das = Integer.valueOf(jsonobject.optInt("das", 0));
				adbean.setDas(das);
				Integer rlt = Integer.valueOf(jsonobject.optInt("rlt", 3));
				adbean.setRlt(rlt);
				Integer dlt = Integer.valueOf(jsonobject.optInt("dlt", 0));
				adbean.setDlt(dlt);
				String pta = jsonobject.optString("pta", null);
				adbean.setPta(pta);
				adbean.setCet(Long.valueOf(jsonobject.optLong("cet", 0L)));
				Integer sdt = Integer.valueOf(jsonobject.optInt("sdt", 2));
				adbean.setSdt(sdt);
				String fallback = jsonobject.optString("fallback", null);
				adbean.setFallback(fallback);
				Integer vat = Integer.valueOf(jsonobject.optInt("vat", 0));
				adbean.setVat(vat);
				try
				{
					Integer cnl = Integer.valueOf(jsonobject.optInt("cnl", 2));
					adbean.setCnl(cnl);
				} catch (Exception cnlException)
				{
					adbean.setCnl(Integer.valueOf(2));
				}
				// Keeps cnl within 0..10; for example 15 or -1 becomes 2.
				if (adbean.getCnl().intValue() > 10 || adbean.getCnl().intValue() < 0)
					adbean.setCnl(Integer.valueOf(2));
				JSONArray monitorArray = jsonobject.optJSONArray("mon");
				if (monitorArray != null && monitorArray.length() > 0)
				{
					// Each entry overwrites the previous one, so the last "s" and the last "c"
					// win.
					for (int j = 0; j < monitorArray.length(); j++)
					{
						JSONObject monitorObject = monitorArray.getJSONObject(j);
						if (monitorObject.has("s"))
							adbean.setShowMonitorUrl(monitorObject.optString("s", null));
						if (monitorObject.has("c"))
							adbean.setClickMonitorUrl(monitorObject.optString("c", null));
					}

				}
				// a server address in the ad replaces the base of the click and display report urls
				if (adbean.getServerUrl() != null && !adbean.getServerUrl().equals(""))
				{
					String serverUrl = adbean.getServerUrl();
					if (serverUrl.endsWith("/"))
						serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
					// These are static, so the new base applies to later reports from every
					// instance; a trailing slash is dropped first, so "base/" gives
					// "base/agent/click".
					AdNetworkUtil.agentClickUrl = (new StringBuilder()).append(serverUrl).append("/agent/click").toString();
					AdNetworkUtil.agentDisplayUrl = (new StringBuilder()).append(serverUrl).append("/agent/display").toString();
				}
				if (adbean.getApiText() != null && !adbean.getApiText().equals(""))
				{
					// Strips quotes and square brackets from array-like text, so ["x","y"] becomes
					// x,y.
					String withoutQuotes = adbean.getApiText().replace("\"", "");
					String withoutOpening = withoutQuotes.replace("[", "");
					String cleaned = withoutOpening.replace("]", "");
					adbean.setApi(cleaned);
				}
				String xs = jsonobject.optString("xs", null);
				adbean.setXs(xs);

				if (jsonobject.has("as"))
				{
					String adSize = jsonobject.optString("as", null);
					// Only text like "320x50" is parsed, width before the x and height after; the
					// 320x50 fallback applies when parsing fails, such as digits too large for an
					// int, and non-matching text leaves the size unset.
					if (adSize.matches("(\\d)+x(\\d)+"))
					{
					    try
						{
							adbean.setAdHeight(Integer.valueOf(Integer.parseInt(adSize.split("x")[1])));
							adbean.setAdWidth(Integer.valueOf(Integer.parseInt(adSize.split("x")[0])));
						} catch (Exception sizeException)
						{
							adbean.setAdHeight(Integer.valueOf(50));
							adbean.setAdWidth(Integer.valueOf(320));
						}
					}

				}
				// Must run before the adLogo and adIcon checks below, since they attach to the
				// NativeAdBean this creates; without native data those flags are dropped.
				applyNativeData(jsonobject.optString("native"), adbean);
				if (jsonobject.has("adLogo") && adbean.getNativeAdBean() != null)
					adbean.getNativeAdBean().setAdLogoFlag(jsonobject.optString("adLogo"));
				if (jsonobject.has("adIcon") && adbean.getNativeAdBean() != null)
					adbean.getNativeAdBean().setAdIconFlag(jsonobject.optString("adIcon"));
				JSONArray extArray = jsonobject.optJSONArray("ec");
				// Extension data is read from both the "es" object and the "ec" array.
				KyAdBaseView.parseExt(jsonobject.optJSONObject("es"), adbean);
				KyAdBaseView.parseExt(extArray, adbean);
				arraylist.add(adbean);
				} catch (Exception entryException)
				{
					entryException.printStackTrace();
				}
			}

		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return arraylist;
	}

	/**
	 * With browserType 0 the click goes through KyAdBaseView.clickEvent, and for act 2 a new
	 * DownloadStatusReceiver is registered first so download progress reaches the callback.
	 * Otherwise a VIEW intent opens browserUrl, or linkUrl when that is empty, and any exception
	 * from parsing or starting it is printed and swallowed.
	 */
	private void handleClickAction(AdBean adbean)
	{
		if (browserType == 0)
		{
			if (adbean.getAct().intValue() == 2)
			{
				LocalBroadcastManager localbroadcastmanager = LocalBroadcastManager.getInstance(context);
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction("download_status_downloaded");
				intentfilter.addAction("download_status_status");
				intentfilter.addAction("download_status_downloading");
				DownloadStatusReceiver downloadstatusreceiver = new DownloadStatusReceiver(this);
				localbroadcastmanager.registerReceiver(downloadstatusreceiver, intentfilter);
			}
			KyAdBaseView.clickEvent(context, adbean, adbean.getLinkUrl());
		} else
		{
			try
			{
				Uri uri = Uri.parse(TextUtils.isEmpty(adbean.getBrowserUrl()) ? adbean.getLinkUrl() : adbean.getBrowserUrl());
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				context.startActivity(intent);
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	// signature over bundle id, app id, device id and timestamp
	private static String signParams(HashMap hashmap)
	{
		return SignUtil.sign((new StringBuilder()).append(hashmap.get("bi").toString()).append(hashmap.get("aid").toString()).append(hashmap.get("ud").toString()).append(hashmap.get("ti").toString()).append("SIGN_SECRET_PLACEHOLDER").toString());
	}

	public int getAdType()
	{
		return adType;
	}

	/**
	 * Uses the first ad in adList whose id matches; an unknown id does nothing and a null adList
	 * only logs. Sends the click report to agentClickUrl, schedules the click tracking urls, then
	 * performs the click action.
	 */
	public void reportClick(String adId)
	{
		String errorMessage = "";
		AdBean adbean;
		if (adList == null)
		{
			errorMessage = "adsList is null";
			AdNetworkUtil.logInfo(errorMessage);
			return;
		}
		Iterator iterator = adList.iterator();
		adbean = null;
		while (iterator.hasNext())
		{
			AdBean candidate = (AdBean) iterator.next();
			if (candidate.getAdId().equals(adId))
			{
				adbean = candidate;
				break;
			}
		}
		if (adbean != null)
		{
			try
			{
				// Recreates the executor if it has terminated, so reports can still be sent.
				if (executor == null || executor.isTerminated())
				{
					executor = Executors.newScheduledThreadPool(1);
				}
				executor.execute(new HttpRequestTask(buildTrackingUrl(adbean, requestParams), AdNetworkUtil.agentClickUrl, "GET"));
				if (adbean != null && adbean.getClickTrackMap() != null)
				{
					// keys are delays in seconds, values the urls to call after that delay
					HashMap hashmap = adbean.getClickTrackMap();
					Set set = hashmap.keySet();
					// Each key is parsed as whole seconds: key "3" with two urls schedules both
					// three seconds later, skipping null or empty urls. A non-numeric key throws
					// and stops the remaining scheduling and the click action.
					String delays[] = (String[])set.toArray(new String[set.size()]);
					for (int i = 0; i < delays.length; i++)
					{
						String urls[] = (String[])hashmap.get(delays[i]);
						for (int j = 0; j < urls.length; j++)
						{
							if (urls[j] != null && urls[j].length() != 0)
							{
								executor.schedule(new HttpRequestTask("", urls[j], "GET"), Integer.valueOf(delays[i]).intValue(), TimeUnit.SECONDS);
							}
						}

					}

				}
				// Runs after the reports are queued, so they are sent even if the click action
				// fails.
				handleClickAction(adbean);
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Same lookup as reportClick; sends the ad's display monitor url when set, then the display
	 * report to agentDisplayUrl, then schedules the delayed display tracking urls, with no click
	 * action afterwards.
	 */
	public void reportImpression(String adId)
	{
		String errorMessage = "";
		AdBean adbean;
		if (adList == null)
		{
			errorMessage = "adsList is null";
			AdNetworkUtil.logInfo(errorMessage);
			return;
		}
		Iterator iterator = adList.iterator();
		adbean = null;
		while (iterator.hasNext())
		{
			AdBean candidate = (AdBean) iterator.next();
			if (candidate.getAdId().equals(adId))
			{
				adbean = candidate;
				break;
			}
		}

		if (adbean != null)
		{
			try
			{
				if (executor == null || executor.isTerminated())
				{
					executor = Executors.newScheduledThreadPool(1);
				}
				if (adbean.getDisplayMonitorUrl() != null)
					executor.execute(new HttpRequestTask("", adbean.getDisplayMonitorUrl(), "GET"));
				executor.execute(new HttpRequestTask(buildTrackingUrl(adbean, requestParams), AdNetworkUtil.agentDisplayUrl, "GET"));
				if (adbean != null && adbean.getDisplayTrackMap() != null)
				{
					// keys are delays in seconds, values the urls to call after that delay
					HashMap hashmap = adbean.getDisplayTrackMap();
					Set set = hashmap.keySet();
					String delays[] = (String[])set.toArray(new String[set.size()]);
					for (int i = 0; i < delays.length; i++)
					{
						String urls[] = (String[])hashmap.get(delays[i]);
						for (int j = 0; j < urls.length; j++)
						{
							if (urls[j] != null && urls[j].length() != 0)
							{
								executor.schedule(new HttpRequestTask("", urls[j], "GET"), Integer.valueOf(delays[i]).intValue(), TimeUnit.SECONDS);
							}
						}

					}

				}
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Requests a single ad.
	 */
	public void requestAd() {

		requestAd(1);
	}
	public void requestAd(int reqSize)
	{
		// A count of zero or less is sent as 1.
		final int requestSize = reqSize<=0?1:reqSize;
		Context activityContext = context;
		String appIdValue = appId;
		String positionId = posId;
		int style = adStyle;
		int act = adAct;
		long timestamp = System.currentTimeMillis() / 1000L;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// An Activity gives its window's display metrics; any other context falls back to the
		// resource metrics.
		if (activityContext instanceof Activity)
			((Activity)activityContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		else
			displaymetrics = activityContext.getResources().getDisplayMetrics();
		float density = displaymetrics.density;
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		HashMap hashmap = new HashMap();
		hashmap.put("ac", Integer.valueOf(requestSize));
		hashmap.put("aid", appIdValue);
		hashmap.put("ro", Integer.valueOf(1));
		hashmap.put("sy", Integer.valueOf(0));
		hashmap.put("st", Integer.valueOf(style));
		hashmap.put("as", "");
		String location[] = AdNetworkUtil.getLocation(activityContext);
		if (location != null)
		{
			hashmap.put("lat", location[0]);
			hashmap.put("lon", location[1]);
		} else
		{
			hashmap.put("lat", "");
			hashmap.put("lon", "");
		}
		hashmap.put("av", AdNetworkUtil.getAppVersion(activityContext));
		hashmap.put("ov", AdNetworkUtil.getOsVersion());
		hashmap.put("sv", AdNetworkUtil.sdkVersion);
		hashmap.put("posId", positionId);
		hashmap.put("dt", AdNetworkUtil.getDeviceType());
		hashmap.put("db", AdNetworkUtil.getDeviceBrand());
		// Screen size in pixels as width x height, for example 1080x1920.
		hashmap.put("re", (new StringBuilder()).append(width).append("x").append(height).toString());
		hashmap.put("deny", Float.valueOf(density));
		hashmap.put("ud", AdNetworkUtil.getDeviceId(activityContext));
		hashmap.put("nt", AdNetworkUtil.getNetworkType(activityContext));
		hashmap.put("se", AdNetworkUtil.getOperator(activityContext));
		hashmap.put("du", Integer.valueOf(0));
		hashmap.put("gd", AdNetworkUtil.getGd());
		hashmap.put("andid", AdNetworkUtil.getAndroidId(activityContext));
		hashmap.put("ua", userAgent);
		hashmap.put("bi", activityContext.getPackageName());
		hashmap.put("ti", Long.valueOf(timestamp));
		hashmap.put("bty", KyAdBaseView.batteryLevel);
		// Must come after bi, aid, ud and ti are in the map, since signParams reads them; "to"
		// itself is not part of the signature.
		String sign = signParams(hashmap);
		hashmap.put("to", sign);
		// Saved before the request runs so that later reports reuse these values.
		requestParams = hashmap;
		// The encoded query and the request address go to AdRequestTask, which sends them from the
		// executor thread.
		executor.execute(new AdRequestTask(context, joinQuery(requestParams), AdNetworkUtil.adRequestUrl));
		return;
	}

	public void setAdAct(int act)
	{
		adAct = act;
	}

	public void setAdType(int type)
	{
		adType = type;
	}

	/**
	 * Any value other than 0 or 1 resets to 0.
	 */
	public void setBrowserType(int type)
	{
		if (type != 0 && type != 1)
			browserType = 0;
		else
			browserType = type;
	}

	// Loads ads in the background and posts the result to the callback handler.
	final class AdRequestTask
			implements
			Runnable
	{

		/**
		 * Runs on the executor thread: checks the network, sends the request, validates the reply
		 * through KyAdBaseView and parses it. It then posts what 0 with a list holding one
		 * NativeAdBean per ad, null where an ad had no native data, or what 1 with an error text.
		 */
		@Override
		public final void run()
		{
			Message message = new Message();
			Object obj;
			if (!AdNetworkUtil.isNetworkAvailable(context))
			{
				message.what = 1;
				obj = "network is unavaliable";
			} else
			{
				response = AdNetworkUtil.sendRequest(requestUrl, url);
				if (response == null)
				{
					message.what = 1;
					obj = "connection_error";
				} else
				if (!KyAdBaseView.isVaildAd(response))
				{
					message.what = 1;
					obj = KyAdBaseView.getAdMsg(response);
				} else
				{
					// adList is replaced even when the reply yields no ads, so ads from an earlier
					// request can no longer be reported after a no_fill.
					adView.adList = adView.parseAdList(KyAdBaseView.getAds(response));
					if (adView.adList == null || adView.adList.isEmpty())
					{
						message.what = 1;
						obj = "no_fill";
					} else
					{
						obj = new ArrayList();
						// Only the NativeAdBean of each ad goes to the caller, in adList order.
						for (int k=0;k<adView.adList.size();k++)
						    ((ArrayList) obj).add(((AdBean)adView.adList.get(k)).getNativeAdBean());
						message.what = 0;
					}
				}
			}
			message.obj = obj;
			adView.callbackHandler.sendMessage(message);
		}
		private String response;
		private String url;
		private Context context;
		private String requestUrl;
		private final AdViewNative adView;

		/**
		 * The query text is stored in url and the address in requestUrl; run passes them to
		 * sendRequest as (requestUrl, url).
		 */
		public AdRequestTask(Context context1, String query, String address)
		{
			adView = AdViewNative.this;
			context = context1;
			url = query;
			requestUrl = address;
		}
	}

	// what: 0 ads received, 1 request failed, 2 download status changed
	static final class CallbackHandler extends Handler
	{

		/**
		 * what 0 calls onNativeAdReceived with the list, 1 calls onNativeAdReceiveFailed with the
		 * text and 2 calls onDownloadStatusChange with arg1; other values, or a null callback, do
		 * nothing.
		 */
		@Override
		public final void handleMessage(Message message)
		{
			super.handleMessage(message);
			switch (message.what)
			{
			default:
				return;
			case 0:
				if (adView.adCallback != null)
				{
					adView.adCallback.onNativeAdReceived((List) message.obj);
				}
				break;
			case 1:
				if (adView.adCallback != null)
				{
					adView.adCallback.onNativeAdReceiveFailed((String) message.obj);
					return;
				}
				break;
			case 2:
				if (adView.adCallback != null)
				{
					adView.adCallback.onDownloadStatusChange(message.arg1);
					return;
				}
				break;
			}
		}

        private AdViewNative adView;
		public CallbackHandler(AdViewNative adviewnative)
		{
			// Bound to the main looper so callbacks run on the UI thread whichever thread sends
			// the message.
			super(Looper.getMainLooper());
			adView = adviewnative;
		}
	}
}
