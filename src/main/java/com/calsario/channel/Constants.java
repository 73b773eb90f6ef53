/*
 * Package-wide constants: column and table names for the event and file-data tables, send-state
 * codes, event types, size and count limits, timing intervals in milliseconds, "call" marker
 * strings, handler message codes, endpoints and debug and log flags. ChannelSQL reads the table
 * names, states, limits and the log flag directly.
 */
package com.calsario.channel;

import android.os.Environment;
import android.provider.BaseColumns;

/**内部常量*/
public class Constants implements ISQLConstants{

	//数据分隔符
	static final String DATA_SPLIT = String.valueOf((char)(1));
	/**
	 * 3600000 × 24 = 86,400,000 ms, which is one day and fits in an int.
	 */
	static final int GET_CONFIG_CYCLE = 3600000 * 24;//获取配置信息的时间间隔
	/**
	 * Evaluated once when the class loads; concatenating with "" turns the directory File into its
	 * path string.
	 */
	static final String ExternalDir = Environment.getExternalStorageDirectory()+"";

	/**SQL表里的发送状态*/
	static final int SQL_STATE_NONE = 0;//没被发送状态
	/**
	 * updateSendToNone turns this state back into SQL_STATE_NONE, and deleteSend removes rows in
	 * this state.
	 */
	static final int SQL_STATE_SEND = 1;//被发送到服务器上的状态
	static final int SQL_STATE_SUCCESS = 2;//被服务器成功处理的状态

	/**由于经常使用，将事件类型定义为常量*/
	static final int EVENT_TYPE_3 = 3;
	static final int EVENT_TYPE_4 = 4;
	static final int EVENT_TYPE_5 = 5;
	/**
	 * addCount stores counter rows with type 6; deleteMoreData trims types 3, 4 and 5.
	 */
	static final int EVENT_TYPE_6 = 6;

	/**
	 * 131072 = 128 × 1024.
	 */
	static final int NET_MAX_LEN = 131072;//对发送数据的长度做一个初步规定
	static final int NET_MAX_SEND_COUNT = 512;//一条网络信息最多含有的事件数量
	/**
	 * Used as the LIMIT in quryEventListForSending.
	 */
	static final int NET_MAX_COUNT = 1024;//查询数据库的最大条数
	static final long DEFAULT_TIME = 60000L;//默认的发送延迟时间
	static final int TIME_CYCLE = 60000;//定时器的运作间隔
	static final String SEND_FAIL = "sendFail";

	static final String GOOGLE_SERVICE_PACKAGENAME = "com.google.android.gms";//谷歌服务的包名
	static final String GOOGLE_PLAY_PACKAGENAME = "com.android.vending";//谷歌市场的包名
	public static final String FACEBOOK_PACKAGENAME = "com.facebook.katana";//Facebook的包名

	/**SDK广播值*/
	public static final String SDK_BROADCAST_ACTION = "com.calsario.channel.SDK_BROADCAST";//SDK发出和接收的广播的action
	public static final String SDK_BROADCAST_KEY = "KEY";//SDK发出和接收的广播的key

	/**注意：以下配置不需要修改*/
	static final String JSON_KEY_CONFIG_VERSION = "config_ver";
	static final String JSON_KEY_CONFIG_KEY = "keys";
	static final String JSON_KEY_CONFIG_KEY_NET = "net";
	static final String JSON_KEY_CONFIG_KEY_TIME = "time";
	static final String JSON_KEY_CONFIG_KEY_OPEN = "open";
	static final String JSON_KEY_CONFIG_KEY_TIME_LIST = "time_list";
	/**
	 * insertEvent writes CALL_SEND_IMMEDIATELY as the "call" value of a file-data insert.
	 */
	static final String CALL_SEND_IMMEDIATELY = "call_send_immediately";
	static final String CALL_GET_KEY_CONFIG = "call_get_key_config";
	static final String CALL_USER_ID = "call_user_id";
	static final String CALL_GET_CONFIG_CACHE = "call_get_config_cache";
	static final String CALL_ACCOUNT_LOGIN = "call_account_login";
	static final String CALL_SEND_BROADCAST_ENABLE = "call_send_broadcast_enable";
	static final String CALL_SEND_BROADCAST_DISABLE = "call_send_broadcast_disable";
	static final String CALL_APPSFLYER = "call_appsflyer";

	static final int HANDLER_INIT = 100;//初始化
	static final int HANDLER_TIME = 200;
	static final int HANDLER_GET_CONFIG = 300;//获取配置文件
	static final int HANDLER_GET_USER_ID = 400;//获取用户id
	static final int HANDLER_CODE_APPSFLYERS = 500;//appsFlyers
	static final int HANDLER_CODE_ADINFO = 600;//谷歌广告ID
	static final int HANDLER_ACCOUNT_LOGIN = 700;//账号登录
	static final int HANDLER_ACCOUNT_BIND = 800;//账号绑定
	static final int HANDLER_SEND_IMMEDIATELY = 900;

	//默认的发送网络
	final static int DEFAULT_NET = 9;
	//发送网络状态的取值
	final static int[] NET_STATE = new int[]{
		99,
		1,
		9,
		7,
		4,
	};

	/**配置数据获取URL*/
	static final String URL_ACTIVATE = "https://a.stats.example/users/activate";
	/**配置数据获取测试URL*/
	static final String URL_ACTIVATE_TEST = "https://a.test.stats.example/users/activate";
	static final String URL_CONFIG = "https://a.stats.example/keys/config";
	static final String URL_UPLOAD = "https://a.stats.example/events/upload";
	static final String URL_INSTALL = "https://a.stats.example/install/report";
	static final String URL_ACCOUNT_LOGIN = "https://a.stats.example/account/login";

	/**
	 * deleteMoreData divides this by 24, so it deletes in batches of 500 ids.
	 */
	static final int MAX_SAVED_RECOURD_COUNT = 12000;//缓存存储的最大行数
	static final int LOOP_SEND_DATA_TIME = 60*1000;
	static final short SDK_VERSION = 1100;//SDK版本
	static final short ENCRYPTION_TYPE = 1;//加密方式版本

	/**
	 * 6 × 60 × 60 × 1000 = 21,600,000 ms; it is computed in int, which fits, then widened to long.
	 */
	static final long CHECKIN_TIME = 6 * 60 * 60 * 1000;//6小时
	static final long GET_USER_CYCLE = 3600000;//获取用户id的时间间隔

	public static final String TAG_PREFIX = "Channel_";
	static final boolean DEBUG = false;
	static final boolean TEST = false;//是否测试网络
	/**
	 * Not final, so logging can be switched at runtime; each log call in ChannelSQL checks it
	 * first.
	 */
	public static boolean sOpenLog = false;//是否开启log

	/**
	 * _ID redeclared as "ID" hides BaseColumns._ID ("_id"), so EventTable._ID names the column
	 * "ID".
	 */
	static final class EventTable implements BaseColumns{
		static final String TABLE_NAME = "EventTable";
		static final String _ID = "ID";
		static final String EVENT_TYPE = "eventType";
		static final String DATE = "date";
		static final String KEY = "key";
		static final String VALUE = "value";
		static final String SEND_TIME = "time";
		static final String SEND_NET = "net";
		static final String EVENT_NET = "eventNet";
		static final String SEND_STATE = "sendState";
		/**
		 * The stored column name is the exact string "shoudSendTime"; queries depend on it as
		 * spelled.
		 */
		static final String SHOULD_SEND_TIME = "shoudSendTime";//应该被发送数据的时间
	}

	/**
	 * Does not redeclare _ID, so FileDataTable._ID is the inherited "_id".
	 */
	static final class FileDataTable implements BaseColumns{
		static final String TABLE_NAME = "FileDataTable";
		static final String KEY = "key";
		static final String VALUE = "value";
	}
}
