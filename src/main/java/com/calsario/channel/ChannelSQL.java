/*
 * Stores analytics events and key/value "file data" through the app's ContentResolver, addressing
 * each table by a URI from Util.getUri. Events are inserted, read back oldest-first for sending,
 * marked with a send state, and later deleted. Counter events keep an encrypted count that is
 * read, incremented and written back. Most methods are static synchronized on this class, so their
 * read-then-write steps do not interleave with each other inside one process. Exceptions are
 * caught and logged, so callers get false, null or 0 instead of an exception.
 */
package com.calsario.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calsario.channel.Constants.EventTable;
import com.calsario.channel.Constants.FileDataTable;

import java.util.ArrayList;
import java.util.List;

public class ChannelSQL {

	private static final String TAG = Constants.TAG_PREFIX + "SQL";

	/**
	 * Moves rows left in SQL_STATE_SEND back to SQL_STATE_NONE, so a later pass can handle them
	 * again; returns true only if at least one row changed.
	 */
	static synchronized boolean updateSendToNone(Context context){
		return updateSendState(context, EventTable.SEND_STATE+"="+Constants.SQL_STATE_SEND, null, Constants.SQL_STATE_NONE);
	}

	/**
	 * Writes the given state into sendState on the rows matched by selection and selectionArgs,
	 * which go to the provider unchanged. Returns true only when the update count is above 0; an
	 * exception also gives false.
	 */
	static synchronized boolean updateSendState(Context context, String selection, String[] selectionArgs, int state){
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(EventTable.SEND_STATE, state);
			int count = context.getContentResolver().update(Util.getUri(context, EventTable.TABLE_NAME), values, selection, selectionArgs);
			if(Constants.sOpenLog) LogUtil.i(TAG, "updateSendState rows " + count);
			if(count > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**从数据库获取满足条件的待发送数据*/
	static synchronized List<Event> quryEventListForSending(Context context, long cur_time, int cur_net){
		// Returns events due now: shoudSendTime is null or not later than cur_time, and the row's
		// required net value is at least cur_net. ORDER BY and LIMIT are appended to the selection
		// text, so at most NET_MAX_COUNT (1024) rows come back, oldest date first.
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, EventTable.TABLE_NAME),
					null,
					"("+EventTable.SHOULD_SEND_TIME + " IS NULL OR " + EventTable.SHOULD_SEND_TIME + "<=" + String.valueOf(cur_time) + ") AND " + EventTable.SEND_NET + ">=" + cur_net + " ORDER BY " + EventTable.DATE + " ASC limit 0," + Constants.NET_MAX_COUNT,
					null,
					null);
			int count = cursor == null ? 0 : cursor.getCount();
			if(Constants.sOpenLog) LogUtil.v(TAG, "getEventListCur query: "+ count);
			// A null cursor or no matching rows gives null, not an empty list, so callers must
			// check for null.
			if(count == 0) return null;

			List<Event> result = new ArrayList<Event>();
			while(cursor.moveToNext()){
				Event cur = new Event();
				// Each column index is looked up by name from EventTable for every row; sendState
				// and shoudSendTime are not copied into the Event.
				cur.setId(cursor.getInt(cursor.getColumnIndex(EventTable._ID)));
				cur.setType(cursor.getInt(cursor.getColumnIndex(EventTable.EVENT_TYPE)));
				cur.setDate(cursor.getLong(cursor.getColumnIndex(EventTable.DATE)));
				cur.setKey(cursor.getString(cursor.getColumnIndex(EventTable.KEY)));
				cur.setValue(cursor.getString(cursor.getColumnIndex(EventTable.VALUE)));
				cur.setTime(cursor.getLong(cursor.getColumnIndex(EventTable.SEND_TIME)));
				cur.setNet(cursor.getInt(cursor.getColumnIndex(EventTable.SEND_NET)));
				cur.setEventNet(cursor.getInt(cursor.getColumnIndex(EventTable.EVENT_NET)));
				result.add(cur);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
		}
		// Reached only when the query or the row reads threw.
		return null;
	}

	/**
	 * 插入一条新的待发送的数据（即待发送数据表的新记录）
	 * @param context 上下文
	 * @param date 事件发生的时间
	 * @param key 事件标识符
	 * @param value 事件相关数据
	 * @param send_time 事件的发送时间，小于等于0时立即发送
	 * @param entity_type 事件类型
	 * @param send_net 事件指定的发送网络
	 */
	static void insertEvent(Context context, long date, String key, String value, long send_time, int entity_type, int send_net){
		// Adds one event row. eventNet records the network at insert time from Util.getNetwork;
		// shoudSendTime is not set here.
		try{
			ContentValues values = new ContentValues();
			values.put(EventTable.EVENT_TYPE, entity_type);
			values.put(EventTable.DATE, date);
			values.put(EventTable.KEY, key);
			values.put(EventTable.VALUE, value);
			values.put(EventTable.SEND_TIME, send_time);
			values.put(EventTable.SEND_NET, send_net);
			values.put(EventTable.EVENT_NET, Util.getNetwork(context));

			if(Constants.sOpenLog){
				//本地输出写入的数据
				LogUtil.v(TAG, "insertEvent: type=" + entity_type + ", date=" + date + ", key=" + key + ", value=" + value + ", send_time=" + send_time
						+ ", should_send_time=" + send_time
						+ ", send_net="+send_net + ", event_net=" + Util.getNetwork(context));}
			context.getContentResolver().insert(Util.getUri(context, EventTable.TABLE_NAME), values);
			// For immediate sending, a second insert goes to the file-data table URI with only a
			// "call" column set to CALL_SEND_IMMEDIATELY, as a signal rather than stored data.
			if(send_time <= 0){//立即发送，触发执行对应的逻辑
				ContentValues value2 = new ContentValues();
				value2.put("call", Constants.CALL_SEND_IMMEDIATELY);
				context.getContentResolver().insert(Util.getUri(context, FileDataTable.TABLE_NAME), value2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the value of rows whose key and date both match; date is bound as its decimal
	 * string.
	 */
	private static void updateEvent(Context context, long date, String key, String value){
		try{
			ContentValues values = new ContentValues();
			values.put(EventTable.VALUE, value);
			context.getContentResolver().update(Util.getUri(context, EventTable.TABLE_NAME), values, EventTable.KEY + "=? AND " + EventTable.DATE + "=?", new String[]{key, String.valueOf(date)});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Counts rows with this key and date and returns true for one or more. The while loop runs its
	 * body at most once because of the break.
	 */
	private static synchronized boolean haveEventData(Context context, String key, long date){
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, EventTable.TABLE_NAME),
					new String[]{"COUNT(*) AS r_count"},
					EventTable.KEY + "=? AND " + EventTable.DATE + "=?",
					new String[]{key, String.valueOf(date)},
					null);
			if(cursor != null){
				while(cursor.moveToFirst()){
					int count = cursor.getInt(0);//总事件条数
					if(count>=1){
						result = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return result;
	}

	/**累加指定key的事件的发生数量*/
	static synchronized void addCount(Context context, String key, long date){
		// Increments a per-key, per-date counter: the stored count is read and decrypted (0 when
		// no row exists), one is added, and the result is encrypted again. Example: no row gives
		// count 1, so a new EVENT_TYPE_6 row is inserted with send_time 86400000 (one day in ms)
		// and DEFAULT_NET; a stored 4 becomes 5 and is written with updateEvent.
		int current_count = getEventCount(context, key, date) + 1;
		String count_str = Php2EncryptOperate.encryptStr(String.valueOf(current_count));
		if(current_count == 1){
			insertEvent(context, date, key, count_str, 86400000L, Constants.EVENT_TYPE_6, Constants.DEFAULT_NET);
		}else{
			updateEvent(context, date, key, count_str);
		}
	}

	/**
	 * Returns the count held in the first row matching key and date. It returns 0 when there is no
	 * row, the cursor is null, or the text does not parse.
	 */
	private static synchronized int getEventCount(Context context, String key, long date){
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, EventTable.TABLE_NAME),
					new String[]{EventTable.VALUE},
					EventTable.KEY + "=? AND " + EventTable.DATE + "=?",
					new String[]{key, String.valueOf(date)},
					null);
			if(cursor != null && cursor.getCount() > 0){
				while(cursor.moveToFirst()){
					String raw = cursor.getString(cursor.getColumnIndex(EventTable.VALUE));
					// addCount stores counts encrypted, so the value is decrypted before it is
					// parsed.
					String count_str = Php2EncryptOperate.deencryptByte(raw);
					try {
						count = Util.parseInt(count_str);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 写文件的数据到本地：先尝试更新，没有对应的记录时再插入
	 * @param context 上下文
	 * @param key 文件数据的标识符
	 * @param value 文件数据的内容
	 */
	static synchronized void setFileData(Context context, String key, String value){
		// Upsert by key: it updates first and inserts only when the update changed 0 rows, so a
		// key never gets a second row from this method.
		try {
			ContentValues values = new ContentValues();
			values.put(FileDataTable.KEY, key);
			values.put(FileDataTable.VALUE, value);
			Uri uri = Util.getUri(context, FileDataTable.TABLE_NAME);

			int count = context.getContentResolver().update(uri, values, FileDataTable.KEY+"=?", new String[]{key});
			if(Constants.sOpenLog) LogUtil.v(TAG, "setFileData try to update" + ":" + key + ", row = " + count);
			if(count <= 0){
				context.getContentResolver().insert(uri, values);
				if(Constants.sOpenLog) LogUtil.v(TAG, "setFileData try to insert" + " value:" + value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地获取相应的文件数据
	 * @param context 上下文
	 * @param key 文件数据的key
	 * @return 文件数据
	 */
	public static synchronized String quryKeyConfigData(Context context, String key){
		// Return values: null when the cursor is null or empty, "" when moveToFirst fails or an
		// exception occurs before a value is read, otherwise the first row's value. String.valueOf
		// turns a null key into "null".
		Cursor cursor = null;
		String data = null;
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, FileDataTable.TABLE_NAME),
					new String[]{FileDataTable.VALUE},
					FileDataTable.KEY+"=?",
					new String[]{String.valueOf(key)}, null);
			if(cursor == null || cursor.getCount() == 0) return data;
			if(!cursor.moveToFirst()) return "";
			data = cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
			if(data == null) data = "";
		} finally{
			if(cursor != null) cursor.close();
		}
		return data;
	}

	/**
	 * Deletes every event row with this key. It returns true whenever delete does not throw, even
	 * if no rows were removed.
	 */
	static synchronized boolean deleteByKey(Context context, String key){
		boolean result = false;
		try {
			context.getContentResolver().delete(Util.getUri(context, EventTable.TABLE_NAME), EventTable.KEY+"=?", new String[]{key});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**删除被发送的数据*/
	static synchronized int deleteSend(Context context, String selection, String[] selectionArgs){
		// Deletes event rows matched by the caller's selection and returns the number removed, or
		// 0 on failure.
		int count = 0;
		try {
			count = context.getContentResolver().delete(Util.getUri(context, EventTable.TABLE_NAME), selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**删除被发送的数据*/
	static synchronized boolean deleteSend(Context context){
		// Deletes all rows in SQL_STATE_SEND. It returns true whenever delete does not throw,
		// whatever the count.
		boolean result = false;
		try {
			int count = context.getContentResolver().delete(Util.getUri(context, EventTable.TABLE_NAME), EventTable.SEND_STATE+"=?", new String[]{String.valueOf(Constants.SQL_STATE_SEND)});
			result = true;
			if(Constants.sOpenLog) LogUtil.v(TAG, "deleteSend count:" + count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**获取事件表的记录条数*/
	static int countRecord(Context context){
		// Reads COUNT(*) over the whole event table. It returns 0 if the cursor is null or the
		// query fails; unlike most methods here it is not synchronized.
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, EventTable.TABLE_NAME),
					new String[]{"COUNT(*) AS r_count"},
					null, null, null);
			if(cursor == null) return count;
			while(cursor.moveToFirst()){
				count = cursor.getInt(0);
				if(Constants.sOpenLog) LogUtil.v(TAG, "countRecord count:" + count);
				break;
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "countRecord exception:" + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return count;
	}

	/**
	 * Deletes the oldest rows of event types 3, 4 and 5, up to 3000 per call, in batches of
	 * MAX_SAVED_RECOURD_COUNT/24 = 12000/24 = 500 ids. Example: 1234 matches are deleted as 500,
	 * 500, then the remaining 234 after the loop. Batches already deleted stay deleted if a later
	 * step throws.
	 */
	static synchronized boolean deleteMoreData(Context context) {
		boolean result = true;
		Cursor cursor = null;
		List<String> valueList = new ArrayList<String>();
		try {
			cursor = context.getContentResolver().query(Util.getUri(context, EventTable.TABLE_NAME),
					null,
					EventTable.EVENT_TYPE + "=? OR " + EventTable.EVENT_TYPE + "=? OR " + EventTable.EVENT_TYPE + "=? ORDER BY " + EventTable.DATE + " ASC limit 0,3000",
					new String[]{String.valueOf(Constants.EVENT_TYPE_3), String.valueOf(Constants.EVENT_TYPE_4), String.valueOf(Constants.EVENT_TYPE_5)},
					null);
			// No matching rows gives false, the same result as a failure.
			if(cursor == null || cursor.getCount() == 0) return false;

			while(cursor.moveToNext()){
				valueList.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(EventTable._ID))));
				if(valueList.size() > 0 && valueList.size() % (Constants.MAX_SAVED_RECOURD_COUNT/24) == 0){
					deleteByIds(context, valueList.toArray(new String[valueList.size()]));
					valueList.clear();
				}
			}
			if(!valueList.isEmpty()){
				deleteByIds(context, valueList.toArray(new String[valueList.size()]));
				valueList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			result = false;
		}finally{
			if(cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * Builds a clause such as "ID IN ( 7,8,9 )". The ids come from the integer ID column, so they
	 * are concatenated without selection arguments; callers pass only non-empty arrays.
	 */
	private static void deleteByIds(Context context, String[] ids) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(EventTable._ID).append(" IN ( ");
		for (int i = 0; i < ids.length; i++) {
			if(i != 0){
				stringBuilder.append(",");
			}
			stringBuilder.append(ids[i]);
		}
		stringBuilder.append(" )");
		context.getContentResolver().delete(Util.getUri(context, EventTable.TABLE_NAME), stringBuilder.toString(), null);
	}
}
