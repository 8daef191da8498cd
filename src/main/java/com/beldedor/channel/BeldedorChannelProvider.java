/*
 * Keeps a local SQLite store of analytics events and key/value settings, and uploads the events in
 * size-limited batches from one background handler thread. create() builds the database helper,
 * the handler thread and a connectivity receiver, then posts an init message. Every later job
 * (install report retries, user id, key config, periodic and immediate sends, advertising id) runs
 * as a message on that thread, and sendEmptyMessageDelayedP keeps at most one pending message per
 * code. The query, insert, update and delete methods map a content URI to a table, and an insert
 * carrying a "call" value runs a command instead of writing. Two volatile flags record work
 * blocked by a missing network, which the receiver replays when connectivity returns.
 */
package com.beldedor.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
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

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.tool.AdvertisingIdClient;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BeldedorChannelProvider {
	private static final String TAG = "AdsChannel_Provider";

	/**
	 * Each table's index here is the URI code registered for it in create(), so a matched code is
	 * used directly as an index into this array.
	 */
	private static final String[] TABLE_NAMES = {"EventTable",
		"FileDataTable", "TestTable"};
	private static final int URI_EVENT = 0;
	private static final int URI_FILEDATA = 1;
	private static final int URI_TESTDATA = 2;
	/**
	 * Retry delays for the install report, indexed by the failure count. The counter is
	 * incremented before it is used, so index 0 is never a retry delay; the first attempt waits 10
	 * s from sendInstall instead.
	 */
	private static final Long[] CYCLE_TIME ={
			10000l, 30000l, 30000l, 120000l,// 2m
			300000l, 1200000l, 3600000l,// 60m
			21600000l, 86400000l };
	// 6h
	// 24h

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Switch map from the last key config reply; it is only assigned in parseKeyConfig, so it
	 * stays null until a reply is parsed in this process.
	 */
	private HashMap<String, String> mCacheConfigMap;
	/**
	 * Anchor for shouldSendTime, set once at the first event insert as the corrected clock; the
	 * code shown never moves it after that.
	 */
	private long mLastSendTime;
	/**
	 * In-process guard so sendInstall schedules the report at most once per run, even before the
	 * persisted flag is written.
	 */
	private boolean mIsSendInstall = false;
	/**
	 * Count of failed install report attempts; reporting stops once it reaches CYCLE_TIME.length
	 * (9), i.e. after nine attempts.
	 */
	private int mRefferTryCount = 0;
	/**
	 * Set by sendData when it finds no network, cleared at the start of every sendData; the
	 * receiver reads it to resend after reconnecting.
	 */
	private volatile boolean mWaitNetToSendData;
	/**
	 * Marks a key config fetch that must run once the network is back; the receiver clears it when
	 * it posts the fetch.
	 */
	private volatile boolean mWaitNetToGetKeyConfig;

	private Handler mHandler = null;
	private BroadcastReceiver mReceiver = null;
	private DBHelper mHelper;
	
	private static volatile BeldedorChannelProvider sProvider = null;
	
	private BeldedorChannelProvider() {}
	
	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads, and the second check stops two threads that both saw null from creating two
	 * instances.
	 */
	public static BeldedorChannelProvider getInstance(){
		if(sProvider == null){
			synchronized (BeldedorChannelProvider.class) {
				if(sProvider == null){
					sProvider = new BeldedorChannelProvider();
				}
			}
		}
		return sProvider;
	}

	private class DBHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 4;
		private static final String DATABASE_NAME = "ChannelTable.db";

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper new......");
			}
		}

		/**
		 * Fresh installs get EventTable and FileDataTable through CREATE TABLE IF NOT EXISTS.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper onCreate......");
			}
			createTables(db);
		}

		/**
		 * Each step adds the columns missing from older layouts; a database already at version 3
		 * runs no statements when moving to 4.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "ChannelProvider DBHelper onUpgrade......");
			}
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE " + "EventTable" 
						+ " ADD COLUMN " + "eventNet" + " INT DEFAULT(0) ");
			}
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE " + "EventTable" 
						+ " ADD COLUMN " + "shoudSendTime" + " INTEGER DEFAULT(0) ");
			}
		}

		private void createTables(SQLiteDatabase db) {
			creatEventTabel(db);
			createFileDataTabel(db);
		}

		private void createFileDataTabel(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE if NOT EXISTS ");
			sb.append("FileDataTable");
			sb.append(" (");
			sb.append("_id" + " INTEGER PRIMARY KEY, ");
			sb.append("key" + " TEXT, ");
			sb.append("value" + " TEXT ");
			sb.append(")");
			db.execSQL(sb.toString());
		}

		private void creatEventTabel(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE if NOT EXISTS ");
			sb.append("EventTable");
			sb.append(" (");
			sb.append("ID" + " INTEGER PRIMARY KEY, ");
			sb.append("eventNet" + " INTEGER DEFAULT 0, ");
			sb.append("eventType" + " INTEGER DEFAULT 0, ");
			sb.append("date" + " INTEGER DEFAULT 0, ");
			sb.append("shoudSendTime" + " INTEGER DEFAULT 0, ");
			sb.append("key" + " TEXT, ");
			sb.append("value" + " TEXT, ");
			sb.append("time" + " INTEGER DEFAULT 0, ");
			// Rows inserted without a net value get 9.
			sb.append("net" + " INTEGER DEFAULT 9, ");
			// if had been sended to server.
			sb.append("sendState" + " INTEGER DEFAULT 0 ");
			sb.append(")");
			db.execSQL(sb.toString());
		}

		private void createTestSendTable(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE if NOT EXISTS ");
			sb.append("TestTable");
			sb.append(" (");
			sb.append("ID" + " INTEGER PRIMARY KEY, ");
			sb.append("key" + " TEXT, ");
			sb.append("value" + " TEXT, ");
			sb.append("event_net" + " INTEGER DEFAULT 0, ");
			sb.append("event_type" + " INTEGER DEFAULT 0, ");
			sb.append("date" + " INTEGER DEFAULT 0");
			sb.append(")");
			db.execSQL(sb.toString());
		}
	}

	private int validateUri(Uri uri) {
		try {
			final int match = URI_MATCHER.match(uri);
			// Returns -1 for NO_MATCH (which is -1) and for any code outside the accepted range,
			// so callers only need to test the sign.
			if (match < 0 || match >= TABLE_NAMES.length * 2) {
				return -1;
			}
			return match;

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Synchronized on the instance, the same lock as sendData and sendDataImmediately, so a count
	 * cannot run in the middle of a send and delete on another thread.
	 */
	public synchronized int countEventData(Context context, String key) {
		return ChannelSQL.countEventRecord(context, key);
	}

	public synchronized int countSendedData(Context context, String key) {
		return ChannelSQL.countTestRecord(context, key);
	}

	/**
	 * create handler thread to handle the provider messages.
	 */
	private void createHandler() {
		// All message work runs serially on this one thread, so the jobs below never run at the
		// same time as each other.
		HandlerThread handlerThread = new HandlerThread("ChannelProvider");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				try {
					if (Constants.sOpenLog) {
						LogUtil.v(TAG, "ChannelProvider handle msg what:"
								+ msg.what);
					}
					Context context = BeldedorAdsSdk.getContext();
					switch (msg.what) {

					case Constants.HANDLER_INIT: // init sdk
						initSDK();
						break;

					case Constants.HANDLER_CODE_APPSFLYERS: // appsflyer install
						LogUtil.d(TAG, "haloAppsFlyer called in: " + System.currentTimeMillis());
						boolean sendResult = sendReffer(context);

						// Example: the first attempt fails, the count becomes 1 and the next try
						// waits CYCLE_TIME[1] = 30 s. The ninth failure makes the count 9, which
						// equals the array length, so nothing more is scheduled.
						if (!sendResult) {
							mRefferTryCount++;
							if (mRefferTryCount < CYCLE_TIME.length) {
								sendEmptyMessageDelayedP(Constants.HANDLER_CODE_APPSFLYERS,
										CYCLE_TIME[mRefferTryCount]);
							}
						}
						break;

					case Constants.HANDLER_GET_USER_ID: // user id
						LogUtil.d(TAG, "getUserId called in: " + System.currentTimeMillis());
						String userId = ChannelSQL.quryKeyConfigData(context, 
								"userId");
						// The user id is requested only while none is stored; getUserId
						// reschedules this message on failure, so the loop ends once an id is
						// saved.
						if (TextUtils.isEmpty(userId)) {
							getUserId(context);
						}
						break;

					case Constants.HANDLER_GET_CONFIG: // key config
						boolean isnetok = Util.isNetworkAvailable(context);
						if (Constants.sOpenLog) {
							LogUtil.v(TAG, "ChannelProvider GET_CONFIG isnetok:"
									+ isnetok);
						}
						// Online, it fetches and parses the config, schedules the next fetch one
						// config cycle later and trims the event table. Offline, it only raises
						// the wait flag so the receiver triggers the fetch after reconnecting.
						if (isnetok) {
							String config = null;
							String productId = ChannelS.getInstance().getProductId(context);
							String channelId = ChannelS.getInstance().getChannelId(context);
							config = HttpSender.getConfig(context, productId, channelId);
							parseKeyConfig(context, config);
							sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, Constants.GET_CONFIG_CYCLE); // 24h
							delMoreUselessData(BeldedorAdsSdk.getContext());
						}else if(!mWaitNetToGetKeyConfig){
							mWaitNetToGetKeyConfig = true;
						}
						break;

					case Constants.HANDLER_TIME: // periodic send
						sendData(context);
						if (Constants.sOpenLog) {
							int left = ChannelSQL.countRecord(context);
							LogUtil.v(TAG, "ChannelProvider after size left size:" + left);
						}
						// Re-posting itself after every send keeps the periodic upload running
						// until onDestroy removes the message.
						sendEmptyMessageDelayedP(Constants.HANDLER_TIME, Constants.LOOP_SEND_DATA_TIME); // 1m
						break;

					case Constants.HANDLER_SEND_IMMEDIATELY: // send immediately
						sendData(context);
						break;

					case Constants.HANDLER_CODE_ADINFO: // advertising id
						LogUtil.d(TAG, "getAdInfo called in: " + System.currentTimeMillis());
						// While no advertising id is known, each pass starts an async lookup and
						// checks again a minute later; the cycle stops on the first pass that
						// finds an id.
						if(TextUtils.isEmpty(ChannelS.getInstance().getAdvertisingId(context))){ // not got and then got it
							getAdInfo(context);
							sendEmptyMessageDelayedP(Constants.HANDLER_CODE_ADINFO, 1 * 60000l); // 1m, retry
						}
						break;

					default:
						break;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void createReceiver() {
		try {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.sOpenLog) {
						LogUtil.d(TAG, "ChannelProvider mReceiver: "
								+ intent.getAction());
					}

					String action = intent.getAction();
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						try {
							// Even without a pending offline fetch, the key config is marked due
							// when the stored request time is older than one config cycle. Example
							// with a 24 h cycle: a request 25 h ago gives rest = 24 h - 25 h = -1
							// h, which is below zero, so a fetch is marked. A stored time that
							// parses to zero or less marks nothing.
							if(!mWaitNetToGetKeyConfig){
								long now = System.currentTimeMillis();
								long lastGetConfigRequestTime = 0L;
								lastGetConfigRequestTime = Util.parseLong(ChannelSQL.quryKeyConfigData(context, "configResquestTime"));

								if(lastGetConfigRequestTime > 0){
									long configCycle = Constants.GET_CONFIG_CYCLE; // 24 hours
									long elapsed = Math.max(now - (lastGetConfigRequestTime), 0);
									long rest = configCycle - elapsed;
									if(rest < 0){
										mWaitNetToGetKeyConfig = true;
									}
								}
							}

							if (Util.isNetworkAvailable(context)) {
								if(mWaitNetToSendData){
									// When a config fetch is also pending, the send waits 2 s
									// instead of 100 ms, so the config request posted below runs
									// first on the handler thread.
									sendEmptyMessageDelayedP(Constants.HANDLER_SEND_IMMEDIATELY, mWaitNetToGetKeyConfig?2*1000:100);
								}
								
								if(mWaitNetToGetKeyConfig){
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
	 * Command names arrive through insert() under the "call" key; each maps to a handler message
	 * or to sendInstall, unknown names do nothing, and the result is always null.
	 */
	private Bundle callMethod(String method, String arg) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "ChannelProvider callMethod:" + method);
		}
		if ("call_user_id".equals(method)) {
			sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, 100);
		} else if ("call_send_immediately".equals(method)) {
			sendEmptyMessageDelayedP(Constants.HANDLER_SEND_IMMEDIATELY, 100);
		} else if ("call_handler_time".equals(method)) {
			sendEmptyMessageDelayedP(Constants.HANDLER_TIME, 5 * 1000);
		} else if ("call_appsflyer".equals(method)) {
			sendInstall();
		} else if ("call_get_key_config".equals(method)) {
			// Skipped while a fetch is already waiting for the network, because the receiver will
			// post it on reconnect.
			if(!mWaitNetToGetKeyConfig){
				sendEmptyMessageDelayedP(Constants.HANDLER_GET_CONFIG, 100);
			}
		}
		return null;
	}
	
	/**
	 * Runs on the handler thread from the HANDLER_INIT message. A failed receiver registration is
	 * caught, so the reset, the advertising id lookup and the trim still happen.
	 */
	private void initSDK() {
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			BeldedorAdsSdk.getContext().registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resets the send state of stored events before any upload runs in this process.
		ChannelSQL.updateSendToNone(BeldedorAdsSdk.getContext());
		sendEmptyMessageDelayedP(Constants.HANDLER_CODE_ADINFO, 0l);
		delMoreUselessData(BeldedorAdsSdk.getContext());
	}

	/**
	 * Trimming only starts once the table holds MAX_SAVED_RECOURD_COUNT rows or more;
	 * ChannelSQL.deleteMoreData decides how many rows go.
	 */
	private void delMoreUselessData(Context context) {
		int left = ChannelSQL.countRecord(context);
		if (Constants.sOpenLog) {
			LogUtil.i(TAG, "delMoreUselessData " + left);
		}
		if (left >= Constants.MAX_SAVED_RECOURD_COUNT) {
			ChannelSQL.deleteMoreData(context);
		}
	}

	private boolean parseKeyConfig(Context context, String config) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "config:" + config);
		}
		// An empty reply and the literal text "null" are both treated as no config; the method
		// then returns false and stores nothing.
		if (!TextUtils.isEmpty(config) && !"null".equals(config)) {
			try {
				// The request time is written before the JSON is parsed, so a malformed reply
				// still counts as a fetch for the receiver's cycle check.
				ChannelSQL.setFileData(context, 
						"configResquestTime", String.valueOf(System.currentTimeMillis()));
				JSONObject json = new JSONObject(config);
				String version = json.optString("config_ver");
				String keys = json.optString("keys");
				if (Constants.sOpenLog) {
					LogUtil.d(TAG, "ver:" + version);
					LogUtil.d(TAG, "keys:" + keys);
				}
				ChannelSQL.setFileData(context, "sql_config_ver", version);
				ChannelSQL.setFileData(context, "sql_keys", keys);
				mCacheConfigMap = Util.parserToHashMap(keys);
				// Each key whose value Util.getOpen reports as off has its stored events deleted,
				// so they are never uploaded.
				for (Map.Entry<String, String> entry : mCacheConfigMap.entrySet()) {
					// drop stored events of keys that are switched off
					if (!Util.getOpen(entry.getValue())) {
						ChannelSQL.deleteByKey(context, entry.getKey());
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public HashMap<String, String> getCacheConfigMap() {
		return mCacheConfigMap;
	}

	@SuppressLint("NewApi")
	public void getAdInfo(final Context context) {
		// The advertising id lookup runs off the handler thread in an AsyncTask; the handler
		// re-checks a minute later whether an id was stored.
		new AsyncTask<Void, Void, Void> () {
			@SuppressWarnings("deprecation")
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					String advertisingId;
					int optOutEnabled;
					final AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					advertisingId = adInfo.getId();
					optOutEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
					LogUtil.d(TAG, "getAdInfo return in: " + System.currentTimeMillis());
					if (Constants.sOpenLog) {
						LogUtil.v(TAG, "getAdInfo advertisingId:" + advertisingId);
						LogUtil.v(TAG, "getAdInfo optOutEnabled:" + optOutEnabled);
					}
					ChannelS.getInstance().setAdvertisingId(context, advertisingId);
					ChannelS.getInstance().setOptOutEnabled(context, optOutEnabled);
				}catch (Exception e) {
					LogUtil.w(TAG,"getAdInfo err:" + e);
					// Any failure stores -1 as the opt-out value, apart from 1 (limited) and 0
					// (not limited) on success.
					ChannelS.getInstance().setOptOutEnabled(context, -1);
				}
				return null;
			}
		}.execute();
	}

	@SuppressLint("NewApi")
	private void getUserId(Context context) {
		try {
			String result = HttpSender.getUserId(context);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				final boolean success = json.getBoolean("success");
				if (success) {
					String userId = json.getString("userId");
					ChannelS.getInstance().setUserId(context, userId);
					int statusCode = json.getInt("statusCode");
					// Status 200 marks a new user ("1"); any other status in a successful reply
					// stores "0".
					final String isNew = statusCode == 200 ? "1" : "0";
					ChannelSQL.setFileData(context, 
							"is_new_user", isNew);
					sendUserResult(context, "success");
				} else {
					sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
					ChannelS.getInstance().onEvent(context, "_UR", "fail");
				}
			} else {
				sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
				ChannelS.getInstance().onEvent(context, "_UR", "error");
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendEmptyMessageDelayedP(Constants.HANDLER_GET_USER_ID, Constants.GET_USER_CYCLE);
		}

	}

	/**
	 * Builds an encrypted "_UR" label event and tries to upload it along with the due stored
	 * events.
	 */
	private void sendUserResult(Context context, String result) {
		Event e = new Event();
		e.setType(Constants.EVENT_TYPE_LABEL);
		e.setDate(System.currentTimeMillis());
		e.setKey("_UR");
		e.setValue(Php2EncryptOperate.encryptStr(result));
		e.setEventNet(Util.getNetwork(context));

		// kept in the table when it could not be sent now
		if (!sendData(context, e)) {
			// sendData returns false when offline or when no batch was accepted; the event is then
			// stored with time 0, so it waits for a later send.
			ChannelSQL.insertEvent(context, e.getDate(), e.getKey(), e.getValue(), 0, e.getType(), Constants.DEFAULT_NET);
		}
	}

	/**
	 * Sends the event at once, together with a checkin event when one is due.
	 */
	protected synchronized boolean sendDataImmediately(Context context, Event e) {
		// Unlike sendData, this sends only the given event (plus a due checkin event) in a single
		// request and never stores it; offline or on failure it returns false and the event is not
		// kept.
		boolean result = false;
		String data = null;
		List<Event> list = new ArrayList<Event>();
		long correctionTime = 0l;
		long tid = 0l;

		try {
			if (!Util.isNetworkAvailable(context)) {
				if(Constants.sOpenLog){
					LogUtil.i(TAG, "sendData fail, network is not available .... ");
				}
				return false;
			}

			correctionTime = Util.getCorrectionTime(context);

			tid = System.currentTimeMillis() + correctionTime;
			boolean needSendCheckin = false;
			String checkinDateValue = ChannelSQL.quryKeyConfigData(context,"checkin_time");
			long checkinInterval = tid
					- Util.parseLong(checkinDateValue);
			// A checkin event is added when more than CHECKIN_TIME has passed since the stored
			// checkin time and a checkin key exists; its value is the encrypted corrected time.
			if (checkinInterval > Constants.CHECKIN_TIME) // 6h
			{
				String checkinKey = ChannelS.getInstance().getCheckinKey(context);
				if (!TextUtils.isEmpty(checkinKey)) {

					long checkinDate = correctionTime + System.currentTimeMillis();
					final Event eventcheckin = new Event();

					eventcheckin.setType(Constants.EVENT_TYPE_LABEL);
					eventcheckin.setDate(checkinDate);
					eventcheckin.setKey(checkinKey);
					eventcheckin.setValue(Php2EncryptOperate.encryptStr(String.valueOf(tid)));
					eventcheckin.setEventNet(Util.getNetwork(context));

					list.add(eventcheckin);
					needSendCheckin = true;
				}

			}

			list.add(e);

			data = getData(list);

			// The whole reply must be JSON with content "ok" to count as sent; a parse error
			// returns false before the checkin or offset is stored.
			String result_data = HttpSender.sendData(context, data);

			long serverDate = 0L;
			if (!TextUtils.isEmpty(result_data)) {
				try {
					JSONObject json = new JSONObject(result_data);
					String content = json.getString("content");
					if ("ok".equals(content)) {
						result = true;
						serverDate = json.getLong("date");
					} 
				} catch (Exception ex) {
					LogUtil.w(TAG, "exception: " + ex.getMessage());
					return false;
				} 
				// The checkin time is stored as the uncorrected local clock, while the interval
				// above is measured from the corrected clock.
				if(result && needSendCheckin){
					ChannelSQL.setFileData(context, 
							"checkin_time", String.valueOf(System.currentTimeMillis()));
				}
				// As in sendAndUpdateEventStatus, the offset is the server date minus the local clock
				// at reply time, not tid, which already includes the old correction.
				if (serverDate != 0l) {
					ChannelSQL.setFileData(context, 
							"sql_offset_time", String.valueOf(serverDate - System.currentTimeMillis()));
				}
			}
		} catch (Throwable t) {
			LogUtil.w(TAG, t.getMessage());
		}

		return result;
	}

	/**
	 * Removing the pending message with the same code first means a new request replaces an older
	 * delay instead of adding a duplicate. Before createHandler or after onDestroy this does
	 * nothing.
	 */
	private void sendEmptyMessageDelayedP(int msg, long delayMS) {
		if (mHandler != null) {
			mHandler.removeMessages(msg);
			mHandler.sendEmptyMessageDelayed(msg, delayMS);
		}
	}

	private synchronized void saveTestSendData(List<Event> list) {
		LogHelper.e("Constants.sTestSend is false");
	}
	
	/**
	 * Returns false and sets nothing up when Util.analysisSdkExists() is true. Otherwise the
	 * helper, handler and receiver all exist before HANDLER_INIT runs 50 ms later, and initSDK
	 * registers the receiver then.
	 */
	public boolean create() {
		if(Util.analysisSdkExists()){
			LogHelper.w("已经单独接入了统计SDK，不使用内部统计");
		}else{
			LogHelper.w("没有单独接入统计SDK，使用内部统计");
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "BeldedorChannelProvider onCreate.....");
			}

			// Without an authority no URI is registered, so validateUri returns -1 for every URI
			// and query, insert, update and delete become no-ops returning null or 0.
			String authority = Util.getAuthority(BeldedorAdsSdk.getContext());
			if (!TextUtils.isEmpty(authority)) {
				URI_MATCHER.addURI(authority, "EventTable", URI_EVENT);
				URI_MATCHER.addURI(authority, "FileDataTable", URI_FILEDATA);
				URI_MATCHER.addURI(authority, "TestTable", URI_TESTDATA);
			}

			mHelper = new DBHelper(BeldedorAdsSdk.getContext());

			createHandler();
			createReceiver();

			sendEmptyMessageDelayedP(Constants.HANDLER_INIT, 50);
			return true;
		}
		return false;
	}

	/**
	 * This assumes create() returned true. The receiver, handler and helper are used without null
	 * checks. Quitting the handler thread's looper drops every pending message, 300 and 900 too.
	 */
	public void onDestroy() {
		BeldedorAdsSdk.getContext().unregisterReceiver(mReceiver);
		mReceiver = null;
		mHandler.removeMessages(Constants.HANDLER_TIME);
		mHandler.removeMessages(Constants.HANDLER_CODE_ADINFO);
		mHandler.removeMessages(Constants.HANDLER_CODE_APPSFLYERS);
		mHandler.removeMessages(Constants.HANDLER_GET_USER_ID);
		mHandler.removeMessages(Constants.HANDLER_INIT);
		mHandler.getLooper().quit();
		mHandler = null;
		mHelper.close();
		mHelper = null;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		final int match = validateUri(uri);
		// The matched code is the table index; a database error is caught and null is returned.
		if (match >= 0 && match <= TABLE_NAMES.length) {
			final SQLiteDatabase db = mHelper.getReadableDatabase();
			if (db != null) {
				try {
					cursor = db.query(TABLE_NAMES[match], projection, selection,
							selectionArgs, null, null, sortOrder);
				} catch (Exception e) {
					e.printStackTrace();
					cursor = null;
				}

			}
		}

		return cursor;
	}

	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;

		final int match = validateUri(uri);
		if (match >= 0 && match <= TABLE_NAMES.length) {
			// A "call" entry is a command, not a row: it is passed to callMethod and nothing is
			// written. values must not be null.
			if (values.containsKey("call")) {
				callMethod(values.getAsString("call"), null);
				return result;
			}
			final SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db != null) {
				try {

					if(match == URI_EVENT) {
						if(mLastSendTime == 0){
							mLastSendTime = Util.getCorrectionTime(BeldedorAdsSdk.getContext())
									+ System.currentTimeMillis();
						}
						// A missing "time" value fails to unbox here; the catch below swallows it
						// and no row is inserted.
						long period = values.getAsLong("time");
						long diffx = 0;
						long shouldSendTime = 0;
						// The event is due at the next whole period after mLastSendTime. Example:
						// period 60000 and diff 150000 give (150000 / 60000 + 1) * 60000 = 180000,
						// so shouldSendTime is mLastSendTime + 180000. A negative diff counts as
						// 0, giving one period; period 0 or less leaves it at 0.
						if(period>0){
							long diff = System.currentTimeMillis() - mLastSendTime;
							diffx = ((diff>0?diff:0)/period + 1) * period;
							shouldSendTime = mLastSendTime + diffx;
						}
						LogUtil.d(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + diffx);
						values.put("shoudSendTime", shouldSendTime);
					}

					// A successful insert returns the URI with the new row id appended; a row id
					// of 0 or less gives null.
					long rowId = db.insert(TABLE_NAMES[match], "_id", values);
					if (rowId > 0) {
						result = uri.buildUpon().appendPath(String.valueOf(rowId))
								.build();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;

		final int match = validateUri(uri);
		if (match >= 0 && match <= TABLE_NAMES.length) {
			final SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db != null) {
				try {
					result = db.update(TABLE_NAMES[match], values, selection,
							selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		final int match = validateUri(uri);
		if (match >= 0 && match <= TABLE_NAMES.length) {
			final SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db != null) {
				try {
					// Exceptions are caught and reported as 0 rows deleted.
					result = db.delete(TABLE_NAMES[match], selection, selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public boolean isDebug() {
		return false;
	}

	private boolean sendData(Context context) {
		return sendData(context, null);
	}

	/**
	 * Sends the stored events that are due, along with an optional extra event and a due checkin
	 * event. It returns true when at least one batch was accepted, even if a later batch failed.
	 */
	private synchronized boolean sendData(Context context, Event e) {
		boolean res = false;
		try {

			// Trimming before reading keeps the table below its cap even when uploads keep
			// failing.
			int recordcount = ChannelSQL.countRecord(context);
			if (recordcount >= Constants.MAX_SAVED_RECOURD_COUNT) {
				ChannelSQL.deleteMoreData(context);
			}

			// Clearing the flag first means it stays set only when this call found no network.
			mWaitNetToSendData = false;
			if (!Util.isNetworkAvailable(context)) {
				mWaitNetToSendData = true;
				if (Constants.sOpenLog) {
					LogUtil.i(TAG, "sendData fail, wait network to be conneted .... ");
				}
			} else {

				if (Constants.sOpenLog) {
					LogUtil.i(TAG, "sendData .... ");
				}
				List<Event> list = new ArrayList<Event>();
				long correctionTime = Util.getCorrectionTime(context);
				// local time corrected by the stored server offset
				long tid = System.currentTimeMillis() + correctionTime;
				// Only events due by the corrected time and matching the current network state are
				// read.
				List<Event> tlist = ChannelSQL.quryEventListForSending(context, tid, Constants.NET_STATE[Util.getNetwork(context)]);

				if (tlist == null) {
					tlist = new LinkedList<Event>();
				}

				boolean needSendCheckin = false;
				String checkinDateValue = ChannelSQL.quryKeyConfigData(context,"checkin_time");
				long checkinInterval = tid
						- Util.parseLong(checkinDateValue);
				if (checkinInterval > Constants.CHECKIN_TIME) // 6h
				{
					String checkinKey = ChannelS.getInstance().getCheckinKey(context);
					if (!TextUtils.isEmpty(checkinKey)) {
						long checkinDate = correctionTime + System.currentTimeMillis();
						final Event event = new Event();

						event.setType(Constants.EVENT_TYPE_LABEL);
						event.setDate(checkinDate);
						event.setKey(checkinKey);
						event.setValue(Php2EncryptOperate.encryptStr(String.valueOf(tid)));
						event.setEventNet(Util.getNetwork(context));

						list.add(event);
						needSendCheckin = true;
					}

				}

				// The extra event and the checkin event come first, so they go in the first batch
				// and count toward NET_MAX_SEND_COUNT, but not toward the byte total.
				if(e != null){
					list.add(e);
				}

				// Bytes are summed across stored events; an item joins the batch while the running
				// total stays under NET_MAX_LEN and the batch holds fewer than NET_MAX_SEND_COUNT
				// events.
				int size = 0;
				if ((tlist != null) && (tlist.size() > 0)) {
					int idx = 0;
					for (Event item : tlist) {
						size += item.countBytes();
						if (Constants.sOpenLog) {
							idx++;
							LogUtil.v(TAG, "sendData list key:"+ item.getKey() + " , " + item.getValue());
						}
						if (size < Constants.NET_MAX_LEN && list.size() < Constants.NET_MAX_SEND_COUNT) {
							list.add(item);
							continue;
						}

						if (Constants.sOpenLog) {
							LogUtil.i(TAG, "sendData num: " + list.size()
									+ ", left num:" + (tlist.size() - idx)
									+ ", size:" + size);
						}
						// A full batch is sent when an item does not fit. On success the checkin
						// flag is cleared, so only the first batch records the checkin time.
						boolean result = sendAndUpdateEventStatus(context, tid, needSendCheckin, list);
						if (result) {
							list.clear();
							res = result;
							// the item that did not fit opens the next batch
							list.add(item);
							size = item.countBytes();
							needSendCheckin = false;
						} else {
							return res; // stop sending when a batch fails
						}
					}
				}

				// Sends whatever is left after the loop, including a list holding only the extra
				// or checkin event when nothing was stored.
				if (list != null && list.size() > 0) {
					boolean result = sendAndUpdateEventStatus(context, tid, needSendCheckin, list);
					if (result) {
						res = result;
						list.clear();
					}
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return res;
	}


	/**
	 * Sends the events, deletes them once the server accepted them and stores
	 * the checkin time and the server time offset.
	 */
	private boolean sendAndUpdateEventStatus(Context context, long tid,
			boolean needSendCheckin, List<Event> list) {
		List<Event> tlist;
		long serverDate;
		tlist = list;
		// The delete condition lists the id of every event in the batch, as "ID IN ( 3,7 )" for
		// ids 3 and 7.
		int size = tlist == null ? 0 : tlist.size();
		if (size > 0) {
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendData size:" + size);
			}
			final String data = getData(tlist);
			StringBuilder sb = new StringBuilder();
			sb.append("ID").append(" IN ( ");
			for (int i = 0; i < size; i++) {
				Event item = tlist.get(i);
				if (i != 0) {
					sb.append(",");
				}
				sb.append(String.valueOf(item.getId()));
			}
			sb.append(" )");
			final String where = sb.toString();
			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "sendData where:" + where);
			}
			final String result = HttpSender.sendData(context, data);
			// An empty reply returns false without touching the database, so the events stay
			// stored and are retried.
			if (!TextUtils.isEmpty(result)) {
				boolean success = false;
				serverDate = 0l;
				try {
					JSONObject json = new JSONObject(result);
					String content = json.getString("content");
					if (Constants.sOpenLog) {
						LogUtil.i(TAG, "sendData result:" + content);
					}
					if ("ok".equals(content)) {
						success = true;
						serverDate = json.getLong("date");
					} 
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Rows are deleted only when content is "ok", so a failed or malformed reply
					// leaves them for the next send.
					if (success) {
						int num = ChannelSQL.deleteSend(context, where, null);
						if (Constants.sOpenLog) {
							LogUtil.i(TAG, "sendData deleteSend num :" + num);
						}
					}

					// The offset is the server date minus the local clock at reply time. Example:
					// server date 1000500 and cuTime 1000000 store 500.
					long cuTime = System.currentTimeMillis();
					if(success && needSendCheckin){
						ChannelSQL.setFileData(context, 
								"checkin_time", String.valueOf(cuTime));
					}
					if(serverDate != 0l){
						ChannelSQL.setFileData(context, 
								"sql_offset_time", String.valueOf(serverDate - cuTime));
					}
				}

				return success;
			}
		}

		return false;
	}

	/**
	 * Joins one Util.getDataFormat record per event, in list order, each with the stored "ext_key"
	 * value; an empty list gives an empty string.
	 */
	private String getData(List<Event> list) {

		StringBuilder sb = new StringBuilder();
		String keyExtra = ChannelSQL.quryKeyConfigData(
				BeldedorAdsSdk.getContext(), "ext_key");
		for (Event event : list) {

			int eventNet = event.getEventNet();
			int type = event.getType();
			long date = event.getDate();
			String key = event.getKey();
			String value = event.getValue();

			sb.append(Util.getDataFormat(eventNet, type, date, key, value, keyExtra));
		}

		return sb.toString();
	}
	
	/**
	 * Only a reply of exactly "ok" counts. It persists is_send_install = "1", which sendInstall
	 * reads to skip the report in later runs.
	 */
	private boolean sendReffer(Context context) {
		boolean success = false;
		try {
			String result = HttpSender.sendAppsflyer(context);
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendReffer result: " + result);
			}

			if ("ok".equals(result)) {
				ChannelSQL.setFileData(context, "is_send_install", "1");
				success = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Skips when this run already scheduled the report or a past run recorded success; otherwise
	 * the first attempt is posted 10 s later and retries follow CYCLE_TIME.
	 */
	void sendInstall() {
		int sendInstall = Util.parseInt(ChannelSQL.quryKeyConfigData(BeldedorAdsSdk.getContext(), "is_send_install"));
		boolean installSent = (sendInstall == 1);
		if ((mIsSendInstall) || (installSent)) {
			return;
		}

		if (Constants.sOpenLog) {
			LogUtil.v(TAG, "sendInstall.........");
		}

		mIsSendInstall = true;
		sendEmptyMessageDelayedP(Constants.HANDLER_CODE_APPSFLYERS, 10 * 1000l);

	}

}
