/*
 * Stores analytics events and key/value settings in a local SQLite database, exposes them through
 * content-provider CRUD, and uploads them to a server from a background thread. Callers write
 * events with insert and trigger work through call, or through an insert whose values carry a
 * "call" entry; each command becomes a message for one handler thread, so uploads, config fetches,
 * user-id lookups, account login and install-report retries run one message at a time. onCreate
 * registers the URIs, opens the helper, builds the handler and the connectivity receiver, then
 * posts an init message that starts the periodic upload loop, the daily advertising-ID refresh and
 * the install report. The flags mWaitNetToSendData and mWaitNetToGetKeyConfig are shared by the
 * receiver and the handler thread; they mark work postponed for lack of network, and the receiver
 * reposts that work when the network comes back.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.norbelor.sdk.HolaAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChannelProvider extends ContentProvider {

	private static final String TAG = "Channel_Provider";

	// ContentProvider Path
	private static final int URI_EVENT = 0;
	private static final int URI_FILEDATA = 1;

	/**
	 * Indexed by the URI match codes, so a code from validateUri is used directly as the table
	 * index in every CRUD method.
	 */
	private static final String[] TABLE_NAMES = new String[] { Constants.EventTable.TABLE_NAME, Constants.FileDataTable.TABLE_NAME, };
	/**
	 * Starts empty; paths are added in onCreate only once the authority is known.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Retry delays for a failed install report, indexed by mRefferTryCount after it is
	 * incremented, so element 0 is never read: the first attempt runs 10 s after sendInstall, a
	 * first failure waits CYCLE_TIME[1] = 30 s, and so on up to CYCLE_TIME[8] = 24 h; a ninth
	 * failure makes the count 9, which is not below the length, and retries stop.
	 */
	private static final Long[] CYCLE_TIME = new Long[] {
			10 * 1000L, // 10s
			30 * 1000L, // 30s
			30 * 1000L, // 30s
			2 * 60 * 1000L, // 2min
			5 * 60 * 1000L, // 5min
			20 * 60 * 1000L, // 20min
			60 * 60 * 1000L, // 1h
			6 * 60 * 60 * 1000L, // 6h
			24 * 60 * 60 * 1000L, // 24h
	};
	/**
	 * Passed as the "M" value of the login analytics event; the handler picks TYPE_FACEBOOK when
	 * the stored account type is "2" and TYPE_GUEST for any other value.
	 */
	static final String TYPE_FACEBOOK = "facebook";
	static final String TYPE_GUEST = "guest";

	private DBHelper mHelper;
	/**
	 * Toggled only through callMethod; while false, sendSdkBroadcast does nothing.
	 */
	private boolean mNeedSendBroadcast = false;

	private Handler mHandler = null;
	/**
	 * Set when a config fetch is due but could not run offline, or when the receiver finds the
	 * last fetch overdue; cleared by the receiver when it posts the fetch.
	 */
	private boolean mWaitNetToGetKeyConfig;
	/**
	 * Set by sendData when it finds no network, so the receiver posts an upload as soon as
	 * connectivity returns.
	 */
	private boolean mWaitNetToSendData;
	/**
	 * Base time for scheduling queued events, taken once on the first event insert from the clock
	 * plus the correction offset.
	 */
	private long mLastSendTime;
	/**
	 * Last parsed config map; stays null until parseKeyConfig succeeds in this process, and
	 * callMethod answers cache lookups from it.
	 */
	private HashMap<String,String> mCacheConfigMap;
	/**
	 * In-process guard so sendInstall schedules the report at most once per process; the stored
	 * SQL_IS_SEND_INSTALL flag is what prevents it across restarts.
	 */
	private boolean mIsSendInstall = false;
	/**
	 * Number of failed install-report attempts, used as the CYCLE_TIME index.
	 */
	private int mRefferTryCount = 0;

	private BroadcastReceiver mReceiver = null;

	public ChannelProvider() {
		super();
	}

	@Override
	public boolean onCreate() {
		if (Constants.sOpenLog) {
			LogUtil.v(TAG, "Provider onCreate.....");
		}
		// With an empty authority no path is registered, so validateUri returns -1 for every URI
		// and query, insert, delete and update return null or 0.
		String authority = Util.getAuthority(getContext());
		if (!TextUtils.isEmpty(authority)) {
			URI_MATCHER.addURI(authority, TABLE_NAMES[URI_EVENT], URI_EVENT);
			URI_MATCHER.addURI(authority, TABLE_NAMES[URI_FILEDATA], URI_FILEDATA);
		}
		mHelper = new DBHelper(getContext());

		// The handler must exist before any message is posted, because sendEmptyMessageDelayedP
		// silently drops messages while mHandler is null.
		createHandler();
		createReceiver();

		// Init work runs later on the handler thread, not inside onCreate.
		sendEmptyMessageDelayedP(Constants.HANDLER_INIT, 50);

		return true;
	}

	/**
	 * Public entry that forwards to attachInfo, so the provider can be attached from code rather
	 * than only by the system.
	 */
	public void channelAttachInfo(Context context, ProviderInfo info) {
		attachInfo(context, info);
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		if (Constants.sOpenLog) {
			LogUtil.v(TAG, "attachInfo.....");
		}
		super.attachInfo(context, info);
	}

	/**
	 * Trims stored records through ChannelSQL.deleteMoreData once the count reaches
	 * MAX_SAVED_RECOURD_COUNT; runs at init and after each successful config fetch.
	 */
	private void delMoreUselessData(Context context) {
		int num = ChannelSQL.countRecord(context);
		if (Constants.sOpenLog) {
			LogUtil.i(TAG, "delMoreUselessData " + num);
		}
		int maxNum = Constants.MAX_SAVED_RECOURD_COUNT;
		if (num >= maxNum) {
			ChannelSQL.deleteMoreData(context);
		}
	}

	/**
	 * Runs on the handler thread, and the order matters: the receiver is registered first so later
	 * network changes reach it, then the ad-info refresh is set for 60 s, the install report is
	 * scheduled if wanted, old records are trimmed, and the upload loop starts 5 s later.
	 */
	private void initSDK() {
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// A failed registration is only logged, so init still continues, but then network
			// changes no longer repost postponed work.
			getContext().registerReceiver(mReceiver, mFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ChannelSQL.updateSendToNone(getContext());

		sendEmptyMessageDelayedP(Constants.HANDLER_CODE_ADINFO, 60 * 1000);

		// The install report is scheduled when the app counts as a promotion install or a referrer
		// value has already been stored.
		if (ChannelS.getInstance().isApkPromotion(getContext())
				|| !TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(getContext(), Constants.SQL_KEY_RECEIVE_REFFER))) {
			sendInstall();
		}

		delMoreUselessData(getContext());

		sendEmptyMessageDelayedP(Constants.HANDLER_TIME, 5000);
	}

	/**
	 * Removes any pending message with the same code before posting, so repeated requests collapse
	 * into one and the latest delay wins; posting 100 ms then 2000 ms leaves a single message due
	 * at 2000 ms. Does nothing while mHandler is null.
	 */
	private void sendEmptyMessageDelayedP(int msg, long time) {
		if (mHandler != null) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "sendEmptyMessageDelayed:" + msg + "," + time);
			}
			mHandler.removeMessages(msg);
			mHandler.sendEmptyMessageDelayed(msg, time);
		}
	}

	/**
	 * onReceive runs on the main thread, while the flags it reads and writes are also changed on
	 * the handler thread.
	 */
	private void createReceiver() {
		try {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.sOpenLog) {
						LogUtil.d(TAG, "ChannelProvider mReceiver: " + intent.getAction());
					}
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
						try {

							// Marks a config fetch as overdue when more than GET_CONFIG_CYCLE has
							// passed since the stored request time; with a cycle of 24 and a last
							// request 25 units ago, difx = 24 - 25 = -1 and the flag is set. A
							// stored time of 0 or below leaves the flag alone, and a clock that
							// moved backwards is clamped to 0 elapsed, so it is not overdue.
							if (!mWaitNetToGetKeyConfig) {
								// 计算获取配置时间信息
								String lastRequestTime = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CONFIG_REQUEST_TIME);
								long lastTime = Util.parseLong(lastRequestTime);
								long time = System.currentTimeMillis();
								if (lastTime > 0) {
									long difx = Math.max(time - lastTime, 0);
									difx = Constants.GET_CONFIG_CYCLE - difx;
									if (difx < 0) {
										mWaitNetToGetKeyConfig = true;
									}
								}
							}

							// The upload is delayed 2000 ms when a config fetch is also pending,
							// so the fetch posted at 100 ms runs first on the same thread.
							if (Util.isNetworkAvailable(context)) {
								if (mWaitNetToSendData) {
									sendEmptyMessageDelayedP(Constants.HANDLER_SEND_IMMEDIATELY, mWaitNetToGetKeyConfig ? 2000 : 100);
								}
								if (mWaitNetToGetKeyConfig) {
									mWaitNetToGetKeyConfig = false;
									sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, 100);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		} catch (Throwable e) {
			LogUtil.w("system.err", e);
			e.printStackTrace();
		}
	}

	/**
	 * Every handled message runs serially on the dedicated "channelSDK" thread, and each is
	 * wrapped in a catch so one failure does not stop the loop.
	 */
	private void createHandler() {
		HandlerThread mThread = new HandlerThread("channelSDK");
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				try {
					if (Constants.sOpenLog) {
						LogUtil.v(TAG, "ChannelProvider handle msg what:" + msg.what);
					}
					Context context = getContext();
					switch (msg.what) {
					case Constants.HANDLER_INIT:
						initSDK();
						break;
					// The upload loop reposts itself after LOOP_SEND_DATA_TIME whatever sendData
					// returned.
					case Constants.HANDLER_TIME:// 发送事件数据

						sendData(context);

						if (Constants.sOpenLog) {
							int sizeLeft = ChannelSQL.countRecord(context);
							LogUtil.v(TAG, "ChannelProvider after size left size:" + sizeLeft);
						}

						sendEmptyMessageDelayedP(Constants.HANDLER_TIME, Constants.LOOP_SEND_DATA_TIME);
						break;
					case Constants.HANDLER_GET_CONFIG:
						boolean isnetok = Util.isNetworkAvailable(context);
						if (Constants.sOpenLog) {
							LogUtil.v(TAG, "ChannelProvider GET_CONFIG isnetok:" + isnetok);
						}
						// Online, the next fetch is posted one GET_CONFIG_CYCLE later even when
						// parseKeyConfig rejected the response; offline, the flag lets the
						// receiver post the fetch when the network returns.
						if (isnetok) {
							String config = HttpSender.getConfig(context, ChannelS.getInstance().getProductId(context), ChannelS.getInstance()
									.getChannelId(context));
							parseKeyConfig(context, config);
							sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, Constants.GET_CONFIG_CYCLE); // 24h
							delMoreUselessData(getContext());
						} else {// wait network
							mWaitNetToGetKeyConfig = true;
						}
						break;
					case Constants.HANDLER_GET_USER_ID:// 获取userId
						getUserId(context);
						break;
					case Constants.HANDLER_CODE_ADINFO:
						getAdInfo(context);
						// Refreshes the advertising info every 86400000 ms, which is 24 hours.
						sendEmptyMessageDelayedP(Constants.HANDLER_CODE_ADINFO, 86400000L);
						break;
					// Install report: a success stops the chain; each failure waits for the next
					// CYCLE_TIME delay until the table runs out.
					case Constants.HANDLER_CODE_APPSFLYERS:
						boolean isok = sendReffer(context);
						if (!isok) {
							mRefferTryCount++;
							if (mRefferTryCount < CYCLE_TIME.length) {
								sendEmptyMessageDelayedP(Constants.HANDLER_CODE_APPSFLYERS, CYCLE_TIME[mRefferTryCount]);
							}
						}
						break;
					// Account fields are read from the key/value store when the message runs, so
					// they must be written before the message is handled. A failed login is
					// retried every 60000 ms with no limit, and each attempt is logged with its
					// outcome.
					case Constants.HANDLER_ACCOUNT_LOGIN:
						String accountType = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_TYPE);
						String accountAccount = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_ACCOUNT);
						String accountMobile = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_MOBILE);
						String accountOPenID = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_OPEN_ID);
						String accountOPenToken = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_OPEN_TOKEN);
						String accountPlayerId = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_PLAYER_ID);
						String accountGameKey = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_GAME_KEY);
						boolean result = sendAccountLogin(context, accountType, accountAccount, accountMobile, accountOPenID, accountOPenToken,
								accountPlayerId);
						if (result) {
							accountLoginAnalysis(context, accountGameKey, accountType.equals("2") ? TYPE_FACEBOOK
									: TYPE_GUEST, accountPlayerId, true);
						} else {
							sendEmptyMessageDelayedP(Constants.HANDLER_ACCOUNT_LOGIN, 60000L);
							accountLoginAnalysis(context, accountGameKey, accountType.equals("2") ? TYPE_FACEBOOK
									: TYPE_GUEST, accountPlayerId, false);
						}
						break;
					// One-off upload that, unlike HANDLER_TIME, does not reschedule itself.
					case Constants.HANDLER_SEND_IMMEDIATELY:// 立即上传
						sendData(context);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Logs a single analytics event under key "GIB" whose "M" entry is the account type and whose
	 * "S" entry is "1" on success, "0" on failure.
	 */
	private void accountLoginAnalysis(Context context, String gameKey, String type, String playerId, boolean result) {
		final String keyAnalysis = "GIB";
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("M", type);
		params.put("S", result ? "1" : "0");
		HolaAnalysis.log(context, keyAnalysis, params);
	}

	/**
	 * Counts as success only when the response is exactly "ok"; it then stores SQL_IS_SEND_INSTALL
	 * as "1", which sendInstall checks in later processes. Exceptions count as failure.
	 */
	private boolean sendReffer(Context context) {
		boolean result = false;
		try {
			String re = HttpSender.sendAppsflyer(context);
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendReffer result: " + re);
			}
			if ("ok".equals(re)) {
				// set send ok
				ChannelSQL.setFileData(context, Constants.SQL_IS_SEND_INSTALL, "1");
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a type-4 "_UR" event with an encrypted value and hands it straight to sendData, so it
	 * travels with the queued events; it is never written to the database, so it is not kept if
	 * sendData stops offline or the batch upload fails.
	 */
	private void sendUserResult(Context context, String success) {
		Event event = new Event();
		event.setType(Constants.EVENT_TYPE_4);
		event.setDate(System.currentTimeMillis());
		event.setKey("_UR");
		event.setValue(Php2EncryptOperate.encryptStr(success));
		event.setEventNet(Util.getNetwork(context));
		sendData(context, event);
	}

	/**
	 * On "success": true, broadcasts the returned id to this package only, stores it in ChannelS,
	 * stores SQL_IS_NEW_USER as "1" when statusCode is 200 and "0" otherwise, and reports success.
	 * A false flag or an empty response retries after GET_USER_CYCLE and records "_UR" as "fail"
	 * or "error"; an exception, such as a missing JSON key, only retries.
	 */
	@SuppressLint("NewApi")
	private void getUserId(Context context) {
		try {
			// 获取userid将设备信息发送给服务端
			String userInfoResponse = HttpSender.getUserId(context);
			if (!TextUtils.isEmpty(userInfoResponse)) {
				JSONObject jb = new JSONObject(userInfoResponse);
				boolean result = jb.getBoolean("success");
				if (result) {
					String userid = jb.getString("userId");
					// 发送broadcast
					context.sendBroadcast(new Intent("com.norbelor.analysis.action.DEVICE_ID_CHANGE").setPackage(context.getPackageName()).putExtra(
							"com.norbelor.analysis.extra.DEVICE_ID", userid));
					// 更改SDK缓存
					ChannelS.getInstance().setUserId(context, userid);
					// 更改数据库缓存设置标记
					int statusCode = jb.getInt("statusCode");
					ChannelSQL.setFileData(context, Constants.SQL_IS_NEW_USER, statusCode == 200 ? "1" : "0");
					sendUserResult(context, "success");
				} else {// 不成功的情况下,3600s后重新请求
					sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
					ChannelS.getInstance().onEvent(context, "_UR", "fail");
				}
			} else {// 请求结果出错
				sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
				ChannelS.getInstance().onEvent(context, "_UR", "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
		}
	}

	/**
	 * Sends one batch and, only when the server answers content "ok", deletes exactly the rows in
	 * this batch by id, so rows left unsent stay for a later run. A null or empty list returns
	 * false without any request.
	 */
	private boolean sendAndUpdateEventStatus(Context context, long curTime, boolean sendCheckin, List<Event> eventList) {
		boolean result = false;
		int size = eventList == null ? 0 : eventList.size();
		if (size > 0) {

			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendData size:" + size);
			}

			// 处理数据
			String dataString = getData(eventList);

			// where clause selecting the IDs of the events being sent
			StringBuilder whereBuilder = new StringBuilder();
			// Builds a clause such as "IN ( 3,7,9 )" from the ids of the events in this batch.
			whereBuilder.append(Constants.EventTable._ID).append(" IN ( ");
			for (int i = 0; i < size; i++) {
				Event event = eventList.get(i);
				if (i != 0) {
					whereBuilder.append(",");
				}
				whereBuilder.append(String.valueOf(event.getId()));
			}
			whereBuilder.append(" )");
			String where = whereBuilder.toString();
			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "sendData where:" + where);
			}

			String response = HttpSender.sendData(context, dataString);
			// An empty response leaves result false, so nothing is deleted and the rows are sent
			// again on a later run.
			if (!TextUtils.isEmpty(response)) {
				long date = 0;
				try {
					JSONObject jb = new JSONObject(response);
					String content = jb.getString("content");
					if (Constants.sOpenLog) {
						LogUtil.i(TAG, "sendData result:" + content);
					}
					if ("ok".equals(content)) {
						result = true;
						date = jb.getLong("date");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 如果发送成功,则更新本地信息
					if (result) {
						int count = ChannelSQL.deleteSend(context, where, null);
						if (Constants.sOpenLog) {
							LogUtil.i(TAG, "sendData deleteSend num :" + count);
						}
						long currentTimeMillis = System.currentTimeMillis();
						// The checkin time is stored only for the batch that carried the checkin
						// event, so the next checkin waits a full CHECKIN_TIME from this success.
						if (sendCheckin) {
							ChannelSQL.setFileData(context, Constants.SQL_KEY_CHECKIN_TIME, String.valueOf(currentTimeMillis));
						}
						// date stays 0 when getLong threw after result was set; the rows are still
						// deleted but the offset is left alone. Otherwise the offset is server
						// date minus local time, e.g. 1,000,500 - 1,000,000 = 500.
						if (date != 0) {
							ChannelSQL.setFileData(context, Constants.SQL_KEY_OFFSET_TIME, String.valueOf(date - currentTimeMillis));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Broadcast restricted to this app's package, carrying the checkin key as its extra.
	 */
	@SuppressLint("NewApi")
	private void sendSdkBroadcast(String datas) {
		if (mNeedSendBroadcast) {
			Intent i = new Intent(Constants.SDK_BROADCAST_ACTION);
			i.putExtra(Constants.SDK_BROADCAST_KEY, datas);
			i.setPackage(getContext().getPackageName());
			getContext().sendBroadcast(i);
		}
	}

	/**
	 * Puts the checkin event first when one is due, then sendEvent, then queued events selected by
	 * due time and network state, and uploads them in batches bounded by NET_MAX_LEN bytes and
	 * NET_MAX_SEND_COUNT events. A failed batch returns at once, leaving the remaining rows in the
	 * database. result turns true only when a batch is flushed inside the loop; the final send at
	 * the end does not change it.
	 */
	private boolean sendData(Context context, Event sendEvent) {
		boolean result = false;
		try {
			// Cleared first and set again only when offline, so the receiver reposts an upload
			// only after a send that actually found no network.
			mWaitNetToSendData = false;
			// check net
			boolean isNet = Util.isNetworkAvailable(context);
			if (!isNet) {
				mWaitNetToSendData = true;
				if (Constants.sOpenLog) {
					LogUtil.i(TAG, "sendData fail, wait network to be conneted .... ");
				}
				return false;
			}

			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "sendData .... ");
			}

			List<Event> sendList = new ArrayList<Event>();// 待上传的数据

			// date
			long offset = Util.getCorrectionTime(context);
			// Corrected clock, used both to pick events whose send time has come and to decide
			// whether a checkin is due.
			long curTime = System.currentTimeMillis() + offset;
			int net = Util.getNetwork(context);
			// The NET_STATE entry for the current network type is passed as a filter to the event
			// query.
			int tmpNet = Constants.NET_STATE[net];
			List<Event> list = ChannelSQL.quryEventListForSending(context, curTime, tmpNet);
			if (list == null) {
				list = new LinkedList<Event>();
			}
			boolean sendCheckin = false;

			// 发送checkin
			String checkinS = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CHECKIN_TIME);
			long checkinT = Util.parseLong(checkinS);
			// A checkin is added only when more than CHECKIN_TIME has passed since the stored
			// checkin and a checkin key exists; its value is the encrypted curTime.
			if (curTime - checkinT > Constants.CHECKIN_TIME) {
				String checkinKey = ChannelS.getInstance().getCheckinKey(context);
				if (!TextUtils.isEmpty(checkinKey)) {
					sendCheckin = true;
					long date = System.currentTimeMillis() + offset;
					Event event = new Event();
					event.setType(Constants.EVENT_TYPE_4);
					event.setDate(date);
					event.setKey(checkinKey);
					event.setValue(Php2EncryptOperate.encryptStr(String.valueOf(curTime)));
					event.setEventNet(Util.getNetwork(context));
					sendList.add(event);

					sendSdkBroadcast(checkinKey);
				}
			}

			if (sendEvent != null) {
				sendList.add(sendEvent);
			}

			if (list != null && list.size() > 0) {
				int sizeCount = 0;
				int maxSize = Constants.NET_MAX_LEN;
				int numCount = 0;
				int leftCount = list.size();
				for (Event event : list) {
					if (Constants.sOpenLog) {
						numCount++;
						leftCount = list.size() - numCount;
						LogUtil.v(TAG, "sendData list key:" + event.getKey() + " , " + event.getValue());
					}
					// Only queued events' bytes are counted, and the total includes the event
					// under test: with a limit of 1000, a batch at 900 and an event of 150, 1050
					// is not below the limit, so the batch is sent and the event starts a new one
					// with sizeCount reset to 150.
					sizeCount = sizeCount + event.countBytes();
					if (sizeCount < maxSize && sendList.size() < Constants.NET_MAX_SEND_COUNT) {
						sendList.add(event);
					} else {

						if (Constants.sOpenLog) {
							LogUtil.i(TAG, "sendData num: " + sendList.size() + ", left num:" + leftCount + ", size:" + sizeCount);
						}
						sizeCount = event.countBytes();
						if (sendAndUpdateEventStatus(context, curTime, sendCheckin, sendList)) {
							// After the first successful batch the checkin time has been stored,
							// so later batches must not store it again.
							sendCheckin = false;
							result = true;
							sendList.clear();
							sendList.add(event);
						} else {
							// Stops on the first failed batch; the event that did not fit and
							// everything after it stay queued.
							return result;
						}
					}
				}
			}

			// Sends whatever is left after the loop, including a batch made only of the checkin
			// and sendEvent when nothing was queued.
			int size = sendList == null ? 0 : sendList.size();
			if (size > 0 && sendAndUpdateEventStatus(context, curTime, sendCheckin, sendList)) {
				sendList.clear();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Upload with no extra event, used by the periodic loop and by immediate sends.
	 */
	private boolean sendData(Context context) {
		return sendData(context, null);
	}

	/**
	 * Ignores an empty response and the literal text "null". Otherwise it stores the request time
	 * before parsing, so the receiver's overdue check counts from this answer even when the
	 * parsing below fails. It then stores the version and raw key string, replaces the cache, and
	 * deletes stored events for every key that Util.getOpen reports as closed. Returns true only
	 * when all of this completes.
	 */
	private boolean parseKeyConfig(Context context, String config) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "config:" + config);
		}
		if (!TextUtils.isEmpty(config) && !"null".equals(config)) {
			try {
				// request ok
				ChannelSQL.setFileData(context, Constants.SQL_KEY_CONFIG_REQUEST_TIME, String.valueOf(System.currentTimeMillis()));

				JSONObject jsonObj = new JSONObject(config);
				String ver = jsonObj.optString(Constants.JSON_KEY_CONFIG_VERSION);
				String keys = jsonObj.optString(Constants.JSON_KEY_CONFIG_KEY);
				if (Constants.sOpenLog) {
					LogUtil.d(TAG, "ver:" + ver);
					LogUtil.d(TAG, "keys:" + keys);
				}
				ChannelSQL.setFileData(context, Constants.SQL_KEY_CONFIG_VERSION, ver);
				ChannelSQL.setFileData(context, Constants.SQL_KEY_CONFIG_KEY, keys);

				HashMap<String, String> map = Util.parserToHashMap(keys);
				// The whole map is replaced rather than edited, so a cache lookup in callMethod
				// sees either the old map or the new one.
				mCacheConfigMap = map;
				Set<Map.Entry<String, String>> set = map.entrySet();
				for (Map.Entry<String, String> m : set) {
					boolean open = Util.getOpen(m.getValue());
					if (!open) {
						String key = m.getKey();
						// will not collect clear
						ChannelSQL.deleteByKey(context, key);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Concatenates one formatted record per event, each built with the stored SQL_KEY_EXT value;
	 * no separator is added here.
	 */
	private String getData(List<Event> list) {
		StringBuilder sb = new StringBuilder();
		String extk = ChannelSQL.quryKeyConfigData(getContext(), Constants.SQL_KEY_EXT);
		for (Event event : list) {
			String s = Util.getDataFormat(event.getEventNet(), event.getType(), event.getDate(), event.getKey(), event.getValue(), extk);
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Returns null for an unmatched URI, when no database is available, or when the query throws;
	 * the caller owns and must close a returned cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		int uriType = validateUri(uri);
		if (uriType >= URI_EVENT && uriType <= TABLE_NAMES.length) {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			if (db != null) {
				try {
					c = db.query(TABLE_NAMES[uriType], projection, selection, selectionArgs, null, null, sortOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * An insert whose values contain "call" is a command: callMethod runs, nothing is stored and
	 * null is returned. Event inserts first get a computed SHOULD_SEND_TIME.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		int uriType = validateUri(uri);
		if (uriType >= URI_EVENT && uriType <= TABLE_NAMES.length) {
			if (values.containsKey("call")) {
				callMethod(values.getAsString("call"), null);
			} else {

				SQLiteDatabase db = mHelper.getWritableDatabase();
				if (db == null) {
					return null;
				}

				try {
					if (uriType == URI_EVENT) {
						if (mLastSendTime == 0) {
							long offset = Util.getCorrectionTime(getContext());
							mLastSendTime = System.currentTimeMillis() + offset;
						}
						// SEND_TIME is required for events: a missing value throws when unboxed,
						// the catch swallows it and nothing is inserted.
						long period = values.getAsLong(Constants.EventTable.SEND_TIME);
						long time = 0;
						long difx = 0;
						// Rounds up to the next multiple of period past mLastSendTime, strictly
						// after now: base 1000, now 1250, period 100 gives (250 / 100 + 1) * 100 =
						// 300, so 1300; at now 1300 it gives 1400. A period of 0 or below stores
						// 0.
						if (period > 0) {
							difx = System.currentTimeMillis() - mLastSendTime;
							difx = Math.max(difx, 0);
							difx = (difx / period + 1) * period;
							time = mLastSendTime + difx;
						}
						LogUtil.d(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + difx);
						values.put(Constants.EventTable.SHOULD_SEND_TIME, time);
					}
					// A positive row id yields the event URI with that id appended; otherwise null
					// is returned.
					long id = db.insert(TABLE_NAMES[uriType], "_id", values);
					if (id > 0) {
						result = uri.buildUpon().appendPath(String.valueOf(id)).build();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}

	/**
	 * Passes selection and arguments straight to SQLite; returns the row count, or 0 on an
	 * unmatched URI or failure.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int num = 0;
		int uriType = validateUri(uri);
		if (uriType >= URI_EVENT && uriType <= TABLE_NAMES.length) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db != null) {
				try {
					num = db.delete(TABLE_NAMES[uriType], selection, selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return num;
	}

	/**
	 * Same pass-through pattern as delete; returns 0 when the URI is unmatched or the update
	 * throws.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		int uriType = validateUri(uri);
		if (uriType >= URI_EVENT && uriType <= TABLE_NAMES.length) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db != null) {
				try {
					result = db.update(TABLE_NAMES[uriType], values, selection, selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Returns the matcher code when it lies in [0, 2 * TABLE_NAMES.length), otherwise -1;
	 * UriMatcher.NO_MATCH is -1, so unknown URIs always give -1.
	 */
	private int validateUri(Uri uri) {
		int result = -1;
		try {
			int tmp = URI_MATCHER.match(uri);
			if (tmp >= 0 && tmp < (TABLE_NAMES.length * 2)) {
				result = tmp;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * callMethod runs before the superclass call, and its bundle is preferred whenever it returns
	 * one.
	 */
	@SuppressLint("NewApi")
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = callMethod(method, arg);
		Bundle c = super.call(method, arg, extras);
		return b != null ? b : c;
	}

	/**
	 * Most commands only post a handler message with a 100 ms delay and return null at once, so
	 * the work happens later on the handler thread. Only CALL_GET_CONFIG_CACHE returns data: a
	 * bundle whose "value" is null when the key is absent, or null with a fetch scheduled when
	 * nothing is cached yet.
	 */
	private Bundle callMethod(String method, String arg) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "ChannelProvider callMethod:" + method);
		}

		if (Constants.CALL_GET_KEY_CONFIG.equals(method)) {

			// While waiting for network the fetch is not posted here, since the receiver will post
			// it when connectivity returns.
			if (!mWaitNetToGetKeyConfig) {
				sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, 100);
			}

		} else if (Constants.CALL_USER_ID.equals(method)) {// 获取userid此时需要发信息去服务器

			sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, 100);

		} else if (Constants.CALL_APPSFLYER.equals(method)) {

			sendInstall();

		} else if (Constants.CALL_ACCOUNT_LOGIN.equals(method)) {

			mHandler.removeMessages(Constants.HANDLER_ACCOUNT_LOGIN);
			sendEmptyMessageDelayedP(Constants.HANDLER_ACCOUNT_LOGIN, 100);

		} else if (Constants.CALL_SEND_IMMEDIATELY.equals(method)) {

			sendEmptyMessageDelayedP(Constants.HANDLER_SEND_IMMEDIATELY, 100);

		} else if (Constants.CALL_GET_CONFIG_CACHE.equals(method)) {

			if (mCacheConfigMap != null) {
				String v = mCacheConfigMap.get(arg);
				Bundle b = new Bundle();
				b.putString("value", v);
				return b;
			} else if (!mWaitNetToGetKeyConfig) {
				sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, 100);
			}

		} else if (Constants.CALL_SEND_BROADCAST_ENABLE.equals(method)) {

			mNeedSendBroadcast = true;

		} else if (Constants.CALL_SEND_BROADCAST_DISABLE.equals(method)) {

			mNeedSendBroadcast = false;

		}
		return null;
	}

	/**
	 * Thin pass-through to HttpSender; its boolean decides between the success log and the 60 s
	 * retry.
	 */
	private boolean sendAccountLogin(Context context, String accountType, String accountAccount, String accountMobile, String accountOPenID,
			String accountOPenToken, String accountPlayerId) {
		return HttpSender.sendAccountLogin(context, accountType, accountAccount, accountMobile, accountOPenID, accountOPenToken,
				accountPlayerId);
	}

	/**
	 * Schedules the first install report 10 s later unless this process already did or the stored
	 * flag equals 1; callable from initSDK and from callMethod.
	 */
	void sendInstall() {
		int send = Util.parseInt(ChannelSQL.quryKeyConfigData(getContext(), Constants.SQL_IS_SEND_INSTALL));
		boolean isSend = send == 1 ? true : false;
		if (!mIsSendInstall && isSend == false) {
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendInstall.........");
			}
			mIsSendInstall = true;
			sendEmptyMessageDelayedP(Constants.HANDLER_CODE_APPSFLYERS, 10000);
		}
	}

	/**
	 * Runs on an AsyncTask, not on the handler thread. Stores the advertising id and the
	 * limit-tracking flag as 1 or 0; on any exception it stores -1 for the flag and leaves the id
	 * unchanged.
	 */
	@SuppressLint("NewApi")
	public void getAdInfo(final Context context) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object[] params) {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					final String id = adInfo.getId();
					final int optOutEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
					if (Constants.sOpenLog) {
						LogUtil.v(TAG, "getAdInfo advertisingId:" + id);
						LogUtil.v(TAG, "getAdInfo optOutEnabled:" + optOutEnabled);
					}
					ChannelS.getInstance().setAdvertisingId(context, id);
					ChannelS.getInstance().setOptOutEnabled(context, optOutEnabled);
				} catch (Exception e) {
					LogUtil.w(TAG, "getAdInfo err:" + e);
					ChannelS.getInstance().setOptOutEnabled(context, -1);
				}
				return null;
			}
		}.execute();

	}

	/**
	 * Unregisters the receiver, drops the pending periodic messages and nulls the handler, so
	 * later sendEmptyMessageDelayedP calls do nothing; then closes the database.
	 */
	public void onDestroy() {
		getContext().unregisterReceiver(mReceiver);
		mReceiver = null;
		mHandler.removeMessages(Constants.HANDLER_GET_CONFIG);
		mHandler.removeMessages(Constants.HANDLER_CODE_APPSFLYERS);
		mHandler.removeMessages(Constants.HANDLER_TIME);
		mHandler.removeMessages(Constants.HANDLER_CODE_ADINFO);
		mHandler.removeMessages(Constants.HANDLER_GET_USER_ID);
		mHandler.removeMessages(Constants.HANDLER_INIT);
		mHandler = null;
		mHelper.close();
		mHelper = null;
	}

	/**
	 * Opens channelTable.db at schema version 3; new installs get every column from createTables,
	 * and older files are brought up to date by onUpgrade.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		private final static int DATABASE_VERSION = 3;
		private final static String DATABASE_NAME = "channelTable.db";

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper new......");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper onCreate......");
			}
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper onUpgrade......");
			}
			// Steps are cumulative: a version-1 file gets both columns, a version-2 file only
			// shoudSendTime. Column names keep their existing spelling, which queries must match.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE EventTable ADD COLUMN eventNet INT DEFAULT(0) ");
			}

			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE EventTable ADD COLUMN shoudSendTime INTEGER DEFAULT(0) ");
			}
		}

		private void createTables(SQLiteDatabase db) {
			creatEventTabel(db);
			createFileDataTabel(db);
		}

		private void creatEventTabel(SQLiteDatabase db) {
			// Event rows; shoudSendTime holds the value computed in insert, net defaults to 9 and
			// sendState to 0.
			db.execSQL("CREATE TABLE if NOT EXISTS EventTable ("//
					+ "ID INTEGER PRIMARY KEY, "//
					+ "eventNet INTEGER DEFAULT 0, "//
					+ "eventType INTEGER DEFAULT 0, "//
					+ "date INTEGER DEFAULT 0, "//
					+ "shoudSendTime INTEGER DEFAULT 0, "//
					+ "key TEXT, "//
					+ "value TEXT, "//
					+ "time INTEGER DEFAULT 0, "//
					+ "net INTEGER DEFAULT 9, "//
					+ "sendState INTEGER DEFAULT 0 )");
		}

		private void createFileDataTabel(SQLiteDatabase db) {
			// Plain key/value store for settings such as config version, checkin time and flags.
			db.execSQL("CREATE TABLE if NOT EXISTS FileDataTable ("//
					+ "_id INTEGER PRIMARY KEY, "//
					+ "key TEXT, "//
					+ "value TEXT )");
		}

	}

}
