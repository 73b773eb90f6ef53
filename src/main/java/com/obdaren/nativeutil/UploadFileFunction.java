/*
 * Uploads a file as a multipart POST on a background thread and reports the outcome to the
 * Cocos2d-x JavaScript side as an UPLOAD_FILE_RESULT event. apply checks the arguments, hands out
 * a request id and returns it at once. A new thread parses the extra form fields and tries the
 * upload up to three times. UploadTask wraps a synchronous loopj client, so each attempt finishes
 * before the loop checks whether it succeeded. The result is sent as a script run through
 * runOnGLThread, tagged with the same id that apply returned.
 */
package com.obdaren.nativeutil;

import android.annotation.SuppressLint;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class UploadFileFunction {
	
	private static final String TAG = "UploadFileFunction";
	
	/**
	 * Ids start at 1, so the -1 that apply returns for bad arguments never clashes with a real
	 * request.
	 */
	private static int nextRequestId = 1;
	
	public static int apply(String url, String filePath, String paramStr) {
		Log.d(TAG, "url -> " + url);
		Log.d(TAG, "filePath -> " + filePath);
		Log.d(TAG, "paramStr -> " + paramStr);
		
		// A missing URL or file path returns -1 and starts no thread, so no event is dispatched
		// for it.
		if (url == null || url.length() == 0 || filePath == null || filePath.length() == 0)
			return -1;
		
		final String _url = url;
		final String _filePath = filePath;
		final String _paramStr = paramStr;
		
		final int requestId = nextRequestId++;
		
		new Thread() {
			public void run() {
				try {
					Map<String, String> paraMap = new HashMap<String,String>();
					if (_paramStr != null && _paramStr.length() > 0) {
						// "a=1&b&=x&k=v=w" becomes {a:"1", b:"", k:"v=w"}. The split limit of 2
						// keeps later '=' in the value, and empty names are skipped. A repeated
						// name keeps its last value.
						String[] paramPairStrArr = _paramStr.split("&");
						for (int i = 0; i < paramPairStrArr.length; i ++) {
							String[] paramPair = paramPairStrArr[i].split("=", 2);
							if (paramPair.length == 1) {
								String paramName = paramPair[0];
								if (paramName != null && paramName.length() > 0) {
									Log.d(TAG, "add param " + paramName + " -> ");
									paraMap.put(paramName, "");
								}
							} else if (paramPair.length == 2) {
								String paramName = paramPair[0];
								String paramValue = paramPair[1];
								if (paramName != null && paramName.length() > 0) {
									Log.d(TAG, "add param " + paramName + " -> " + paramValue);
									paraMap.put(paramName, paramValue);
								}
							}
						}
					}
					// Set to 1 by the response handler once an upload has succeeded
					final byte[] flag = new byte[] {0};
					File file = new File(_filePath);
					for (int i = 0; i < 3; i ++) {
						try {
							Log.d(TAG, "start upload ..." + i);
							// A fresh task, and so a fresh client and params, is built for every
							// attempt.
							UploadTask task = new UploadTask(_url, file);
							for (Map.Entry<String, String> param : paraMap.entrySet()) {
								task.addFormData(param.getKey(), param.getValue());
							}
							task.start(new UploadTask.IResponseHandler() {
								@Override
								public void onSucc(String response) {
									Log.d(TAG, "response:" + response);
									try {
										JSONObject json = new JSONObject(response);
										// Fields are read from a nested "_d" object when present,
										// otherwise from the top level. optInt gives 0 when "ret"
										// is missing, so that case also counts as success.
										JSONObject _d = json.optJSONObject("_d");
										int ret;
										String fileUrl;
										if (_d != null) {
											ret = _d.optInt("ret");
											fileUrl = _d.optString("url");
										} else {
											ret = json.optInt("ret");
											fileUrl = json.optString("url");
										}
										if (ret == 0) {
											flag[0] = 1;
											dispatchSuccessEvent(requestId, fileUrl);
										}
									} catch (Exception e1) {
										Log.d(TAG, e1.getMessage(), e1);
									}
								}

								@Override
								public void onFail() {
								}
							});
						} catch (Exception e) {
							Log.d(TAG, e.getMessage(), e);
						}
						// This check works because SyncHttpClient runs the request and its
						// callbacks before start returns.
						if (flag[0] == 1)
							break;
					}
					// Sent once, after three attempts have all failed.
					if (flag[0] == 0) {
						dispatchFailEvent(requestId);
					}
				} catch (Exception e) {
					Log.d(TAG, e.getMessage(), e);
					dispatchFailEvent(requestId);
				}
			}
		}.start();
		
		return requestId;
	}
	
	private static void dispatchSuccessEvent(int id, String fileUrl) {
		// For id 3 and url "a.png" the script passes {"id":3,"isSuccess":true, url:"a.png"}.
		// JSONObject.quote escapes the URL and wraps it in double quotes.
		execScript("cc.eventManager.dispatchCustomEvent(\"UPLOAD_FILE_RESULT\", {\"id\":"+ id + "," + "\"isSuccess\":true, url:" + JSONObject.quote(fileUrl) + "});");
	}
	
	private static void dispatchFailEvent(int id) {
		execScript("cc.eventManager.dispatchCustomEvent(\"UPLOAD_FILE_RESULT\", {\"id\":"+ id + "," + "\"isSuccess\":false});");
	}
	
	private static void execScript(final String script) {
		final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
		// The script is handed to the activity's runOnGLThread rather than evaluated on the upload
		// thread.
		act.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "exec script -> " + script);
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	public static class UploadTask {
		private static final String TAG = UploadTask.class.getSimpleName();
		
		public interface IResponseHandler {
			void onSucc(String response);
			void onFail();
		}
		
		AsyncHttpClient httpClient = null;
		String url;
		RequestParams params;
		
		public UploadTask(String url, File file) {
			this.url = url;
			// Timeouts are in milliseconds: 30 s to connect and 120 s for the response.
			this.httpClient = new SyncHttpClient(false, 80, 443);
			this.httpClient.setTimeout(120000);
			this.httpClient.setConnectTimeout(30000);
			this.httpClient.setResponseTimeout(120000);
			this.httpClient.setLoggingEnabled(true);
			this.httpClient.setLoggingLevel(Log.VERBOSE);
			
			params = new RequestParams();
			params.setForceMultipartEntityContentType(true);
			params.setContentEncoding("UTF-8");
			params.setAutoCloseInputStreams(true);
			
			try {
				// If the file cannot be found, the error is only logged and the task still posts
				// the remaining form fields.
				params.put("file", file);
			} catch (FileNotFoundException e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
		
		public void start(final IResponseHandler handler) {
			try {
				// Exceptions thrown by post are logged here, so neither handler callback runs. The
				// caller then sees the attempt as a failure.
				httpClient.post(url, params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.d(TAG, "onFailure -> statusCode:" + statusCode + " responseString:" + responseString, throwable);
						handler.onFail();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "onSuccess -> statusCode:" + statusCode + " responseString:" + responseString);
						handler.onSucc(responseString);
					}
				});
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
		
		public void addFormData(String key, String value) {
			this.params.put(key, value);
		}
	}
}
