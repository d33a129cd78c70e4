/*
 * Runs one API request on a background thread, retrying failed attempts, and reports the outcome
 * through the request's callback. A subclass supplies the connection through openConnection2. run
 * then follows 301, 302 and 303 redirects by hand, reads the body of non-GET responses, and
 * classifies the result from the first status code and the JSON body. Only the last attempt
 * reports transport or HTTP failures, and a successful status ends the loop whether the body
 * passes or fails. Streams and the connection are released in a finally block after every attempt,
 * including early returns.
 */
package com.dorrarex.SDK;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract class NetworkTask implements Runnable {
	
	/**
	 * run never reads this; it is only exposed to subclasses.
	 */
	protected final SSLContext sslContext;
	/**
	 * This is a count of attempts, not of extra retries: 3 allows at most three connections. At 0
	 * or below the body still runs once, but failures never reach the callback, because reports
	 * wait for retriesLeft == 1.
	 */
	protected int retryCount;
	protected ApiRequest request;
	protected String endpoint;
	
	/**
	 * The request method of the returned connection later decides whether the response body is
	 * read at all.
	 */
	abstract protected HttpURLConnection openConnection2(ApiRequest apiRequest) throws  MalformedURLException;
	
	NetworkTask(ApiRequest apiRequest, SSLContext sslContext, int retryCount, String endpoint) {
		this.sslContext = sslContext;
		this.retryCount = retryCount;
		this.request = apiRequest;
		this.endpoint = endpoint;


		// Below API level 8, keep-alive is turned off through a process-wide system property, so
		// it affects every later HTTP connection, not only this task's.
		if (Build.VERSION.SDK_INT < 8)
		{
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	@Override
	public void run() {
		
		// This starts the timing sent to analytics. The span ends once the first response code has
		// arrived, so redirects and body reading are not counted.
		long startTime = System.currentTimeMillis();
		
		// A null request ends the task silently, with no callback.
		if (request == null) {
			return;
		}
		
		// This counts down once per attempt. A value of 1 marks the final attempt, the only one
		// allowed to report a failure.
		int retriesLeft = this.retryCount;
		
		do {
			HttpURLConnection connection = null;
			InputStream errorStream = null;
			BufferedInputStream inputStream = null;
			
			try {
				connection = openConnection2(this.request);
				Logger.logInfo("Dorrarex", "URL request " + connection.getURL().toString() +"method "+connection.getRequestMethod() );
				
				// rc keeps the status of the first connection even after redirects replace it, and
				// that status, not the final one, picks the stream read below.
				int rc = 0;
				if (connection != null) {
					rc = connection.getResponseCode();
				}
				
				long responseTime = System.currentTimeMillis();
				
				if (connection == null) {
					request.getCallback().onResponse(null, null, new Error(ErrorCode.NETWORK_ERROR_CODE_API.toString()));
					return;
				}
				
				// Look for redirects
				boolean redirect = true;
				String requestMethod = connection.getRequestMethod();
				// Follows 301, 302 and 303 until another code arrives. A redirected connection
				// carries only the headers below and uses the default GET method; whether its body
				// is read depends on the original method.
				while (redirect) {
					redirect = false;
					
					int redirectCode = connection.getResponseCode();
					
					if (redirectCode != HttpURLConnection.HTTP_OK) {
						if (redirectCode == HttpURLConnection.HTTP_MOVED_TEMP || redirectCode == HttpURLConnection.HTTP_MOVED_PERM || redirectCode == HttpURLConnection.HTTP_SEE_OTHER) {
							// Redirect
							redirect = true;
							
							// Get redirect url from "location" header field
							String newUrl = connection.getHeaderField("location");
							
							// Get cookies
							String cookies = connection.getHeaderField("Set-Cookie");
							
							// Open new connection
							connection.disconnect();
							connection = (HttpURLConnection) new URL(newUrl).openConnection();
							
							// Set all headers
							
							connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
							connection.setRequestProperty("x-clad-version", "2.5.2");
							// The Set-Cookie value is passed on unchanged as the Cookie header of
							// the next hop.
							if (cookies != null) {
								connection.setRequestProperty("Cookie", cookies);
							}
							
							connection.connect();
						}
					}
				}
				
				
				// The status of the first response decides which stream is read
				ResponseHeaders apiResponse = new ResponseHeaders();
				boolean success;
				// Any first status from 200 to 399 counts as success. For example, a 302 followed
				// to a 200 reads the final input stream, while a first 404 reads the error stream
				// and may retry.
				if (rc >= HttpURLConnection.HTTP_OK && rc < HttpURLConnection.HTTP_BAD_REQUEST) {
					apiResponse.setHeaders(connection.getHeaderFields());
					// Despite its name, errorStream holds the normal input stream here; finally
					// closes it either way.
					errorStream = connection.getInputStream();
					success = true;
				} else {
					errorStream = connection.getErrorStream();
					success = false;
				}
				
				
				inputStream = new BufferedInputStream(errorStream);
				ByteArrayOutputStream dataStream = null;
				// GET responses are not read
				if(requestMethod.toUpperCase().equals("GET"))
					dataStream = new ByteArrayOutputStream();
				else {
					dataStream = new ByteArrayOutputStream();
					int byteRead;
					
					// The body is read byte by byte into memory until end of stream, and the
					// buffered wrapper keeps each read from hitting the socket.
					while ( (byteRead = inputStream.read()) != -1 ) {
						dataStream.write(byteRead);
					}
				}
				
				Logger.logInfo("DorrarexAPI", "HTTP response code was " + rc + " from submitting event data: " + request.getName());
				
				if (!success) {
					// Earlier attempts fail quietly and the loop retries. Only the final attempt
					// passes the error body to the callback, and for a GET that body is empty.
					if (retriesLeft == 1) {
						request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
					}
				} else {
					try {
						// A successful GET reports headers only, with neither JSON nor an error.
						if(requestMethod.toUpperCase().equals("GET"))
						{
							request.getCallback().onResponse(apiResponse, null, null);
							return;
						}
						
						// Verify response
						JSONObject jsonObject = null;
						JSONArray  jsonArray = null;
						
						Object json;
						try {
							// The body is parsed here only to learn its top-level type, using the
							// platform default charset; the real parse below decodes it as UTF-8.
							JSONTokener tokener = new JSONTokener(dataStream.toString());
							json = (tokener != null) ? tokener.nextValue() : null;
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparseable body gets headers with neither JSON nor an error, the
							// same shape as a GET success.
							request.getCallback().onResponse(apiResponse, null, null);
							return;
						}
						
						if (json instanceof JSONObject) {
							jsonObject = new JSONObject(dataStream.toString("UTF-8"));
							
							try {
								Map<String,Object> eventParrameter = new HashMap<String, Object>();
								eventParrameter.put("url",connection.getURL());
								eventParrameter.put("statusCode",connection.getResponseCode());
								// If any part of the request body path is missing, this throws
								// into the catch below. That catch reports the error body, so the
								// status check is skipped.
								eventParrameter.put("requestid",request.getBody().optJSONObject("request").getString("requestID"));
								if(NetworkUtils.isNetworkAvailable(Dorrarex.sharedInstance().getContext()))
								{
									if(NetworkUtils.isWifiConnected(Dorrarex.sharedInstance().getContext())){
										eventParrameter.put("networkType", NetworkType.WIFI);
									}
									// This is checked after Wi-Fi, so if both report connected the
									// entry ends up as MOBILE. With no network the key is absent.
									if(NetworkUtils.isMobileConnected(Dorrarex.sharedInstance().getContext())){
										eventParrameter.put("networkType", NetworkType.MOBILE);
									}
								}
								AnalyticsTracker.track("network",eventParrameter,2,responseTime-startTime );
								
								
								// The status string must be numeric and a multiple of 1000. "2000"
								// passes (2000 % 1000 = 0), "2001" fails with remainder 1, a
								// missing status fails, and a non-numeric one throws into the
								// catch below.
								if (jsonObject != null && jsonObject.has("status") && (Long.parseLong(jsonObject.getString("status")) % 1000) == 0) {
									
									request.getCallback().onResponse(apiResponse, jsonObject, null);
									Logger.logInfo("DorrarexAPI", "request " + request.getName()  + " success");
									return;
								}
								
								request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
								
								Logger.logError("Dorrarex", ErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), jsonObject.optString("message"));
								return;
							} catch (Exception exception) {
								exception.printStackTrace();
								request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
								return;
							}
						}
						else if (json instanceof  JSONArray) {
							jsonArray = new JSONArray(dataStream.toString("UTF-8"));
							// Arrays are wrapped under the key "array" so callbacks always receive
							// a JSONObject. Since the wrapper is never null, this branch always
							// reports success.
							jsonObject = new JSONObject();
							jsonObject.put("array", jsonArray);
							
							try {
								if (jsonObject != null) {
									request.getCallback().onResponse(apiResponse, jsonObject, null);
									Logger.logInfo("DorrarexAPI", "request " + request.getName()  + " success");
									return;
								}
								
								request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
								Logger.logError("Dorrarex", ErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), jsonObject.getString("message"));
								return;
							} catch (Exception exception) {
								exception.printStackTrace();
								request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
								return;
							}
						}
						else
						{
							// A top-level string, number or other scalar counts as failure.
							request.getCallback().onResponse(apiResponse, null, new Error(dataStream.toString("UTF-8")));
							return;
						}
					} catch (Exception | Error e) {
						// Stop retrying; the handlers below report the failure
						retriesLeft = 1;
						throw e;
					}
				}
				
			}catch (RuntimeException runtimeException) {
				
				// Runtime faults, host lookup failures, other exceptions and Errors are each
				// rewrapped as a new Error carrying only the message. Each is reported only on the
				// last attempt, and only the generic Exception branch also logs.
				Error error = new Error(runtimeException.getMessage());
				if (retriesLeft == 1) {
					request.getCallback().onResponse(null, null, error);
				}
			} catch (UnknownHostException unknownHostException) {
				
				Error error = new Error(unknownHostException.getMessage());
				if (retriesLeft == 1) {
					request.getCallback().onResponse(null, null, error);
				}
				
			} catch (Exception exception) {
				
				exception.printStackTrace();
				Logger.logException("DorrarexAPI", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), exception.getMessage());
				Error error = new Error(exception.getMessage());
				
				if (retriesLeft == 1) {
					request.getCallback().onResponse(null, null, error);
				}
				
			} catch (Error error) {
				Error errorCopy = new Error(error.getMessage());
				if (retriesLeft == 1) {
					request.getCallback().onResponse(null, null, errorCopy);
				}
			} finally {
				// This runs after early returns too, so every attempt closes both streams and
				// disconnects, ignoring any close errors.
				if (inputStream != null) {
					try { inputStream.close(); } catch (IOException e) {}
				}
				
				if (errorStream != null) {
					try { errorStream.close(); } catch (IOException e) {}
				}
				
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			retriesLeft--; // Go again while attempts remain
			
		} while (retriesLeft > 0);
		
		
	}
	
}
