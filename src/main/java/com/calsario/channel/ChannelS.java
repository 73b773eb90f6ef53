/*
 * Keeps one shared client for channel, user and promotion state and for reporting events. Each
 * identifier is written to ChannelSQL key/value storage and cached in a field. `init` must run
 * first, because it creates the background `Handler` that the login methods, the `onEvent`
 * variants and the `getUserId` fallback post to. Requests that another component carries out (user
 * id, key config, broadcasts, login, AppsFlyer) are sent as content-provider inserts that carry a
 * "call" value. An event is stored only when the per-key config cache marks that key open; the
 * value is encrypted and the timestamp is shifted by a correction offset.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * `NewApi` is suppressed for `ContentResolver.call`, which both `onEvent` bodies reach only after
 * checking that the SDK level is at least HONEYCOMB.
 */
@SuppressLint("NewApi")
public class ChannelS {



	private static final String TAG = "Channel_ChannelS";
	/**
	 * Most getters return the field when it is non-empty and otherwise reload it from ChannelSQL
	 * under the matching key.
	 */
	private String mCheckinKey;
	private String mChannelId;
	private String mProductId;
	private int mVersionCode;
    private String mUserId;
    private String mAdvertisingId;
    private String mPromotionId;
    private String mPromotionSubc;
    private boolean mIsPromotionPackage = false;
	/**
	 * This stays null until `init` runs, so posting work through it before then throws
	 * `NullPointerException`.
	 */
	private Handler mHandler = null;

	/**
	 * `productId` and `channelId` must be non-null, because the setters call `equals` on them. The
	 * thread is started before `getLooper` so that a looper exists to build the `Handler` on.
	 */
	public void init(final Context context, String productId, String channelId , int versionCode) {
		LogUtil.v(TAG, "init.....");
		HandlerThread thread = new HandlerThread("ChannelS");
		thread.start();
		mHandler = new Handler(thread.getLooper());
		setProductId(context, productId);
		setChannelId(context, channelId);
		setVersionCode(context, versionCode);
		// A user id is requested only when none is stored yet, while key config is requested on
		// every `init`.
		if (TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_USER_ID))){
			call(context,Constants.CALL_USER_ID);
		}
		call(context, Constants.CALL_GET_KEY_CONFIG);
	}
	
	/**
	 * The id and subchannel are stored before the flag, because `setIsPromotionPackage` may read
	 * the promotion id for its D1 event.
	 */
	public void setPromotion(Context context,boolean isPromotionPackage, String promotionId, String promotionSubc){
        setPromotionId(context,promotionId);
        setPromotionSubc(context, promotionSubc);
        setIsPromotionPackage(context,isPromotionPackage);
	}

	public void setCheckinKey(Context context, String checkin_key) {
		mCheckinKey = checkin_key;
		ChannelSQL.setFileData(context, Constants.SQL_KEY_CHECKIN_KEY, checkin_key);
	}

	public void setDebug(boolean status) {
		// The flag is static, so it switches debug logging for every instance and for every log
		// gate in this class.
		Constants.sOpenLog = status;
	}

    void setUserId(Context context, String userId) {
        mUserId = userId;
        ChannelSQL.setFileData(context,Constants.SQL_KEY_USER_ID, userId);
    }
	
	private void setVersionCode(Context context, int versionCode) {
		// The field starts at 0, so on a fresh instance a version code of 0 is never written.
		if (versionCode != mVersionCode){
			mVersionCode = versionCode;
			ChannelSQL.setFileData(context, Constants.SQL_KEY_VERSION_CODE, String.valueOf(versionCode));
		}
	}

	public int getVersionCode(Context context){
		// 0 means "not yet loaded". The stored string is tried first, then `Util.getVersionCode`,
		// and a result of 0 causes a reload on the next call.
		if (mVersionCode != 0)
			return mVersionCode;
		String versionCodeStr = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_VERSION_CODE);
		if (!TextUtils.isEmpty(versionCodeStr))
			mVersionCode = Util.parseInt(versionCodeStr);
		else
			mVersionCode = Util.getVersionCode(context);
		return mVersionCode;
	}
	
	private void setProductId(Context context, String productId) {
		// The store is written only when the id differs from the cached one, so repeated `init`
		// calls with the same id do no write.
		if(!productId.equals(mProductId)){
			mProductId = productId;
			ChannelSQL.setFileData(context, Constants.SQL_KEY_PRODUCT_ID, productId);
		}
	}

	public String getProductId(Context context) {
		if (!TextUtils.isEmpty(mProductId))
			return mProductId;
		mProductId = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_PRODUCT_ID);
		return mProductId;
	}

	private void setChannelId(Context context, String channelId) {
		if(!channelId.equals(mChannelId)){
			mChannelId = channelId;
			ChannelSQL.setFileData(context, Constants.SQL_KEY_CHANNEL_ID, channelId);
		}
	}

	/**
	 * Sends a request by inserting a row whose only column is the call type; what happens next is
	 * decided by the provider behind `Util.getUri`.
	 */
	void call(Context context, String calltype){
		ContentValues cv = new ContentValues();
		cv.put("call", calltype);
		context.getContentResolver().insert(Util.getUri(context, Constants.FileDataTable.TABLE_NAME), cv);
	}

	public void setNeedSendBroadcast(Context context,boolean status){
		call(context, (status) ? Constants.CALL_SEND_BROADCAST_ENABLE : Constants.CALL_SEND_BROADCAST_DISABLE);
	}

	/**
	 * Account type "0" is stored, and the open id and token are reset to empty so values left by
	 * an earlier Facebook login do not carry over. All four writes run on the handler thread
	 * before `CALL_ACCOUNT_LOGIN`.
	 */
	public void guestLogin(final Context context,final String gameKey){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_GAME_KEY,gameKey);
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_TYPE,"0");
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_OPEN_ID,"");
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_OPEN_TOKEN,"");
				call(context,Constants.CALL_ACCOUNT_LOGIN);
			}
		});
	}

	/**
	 * Same sequence as `guestLogin`, but with account type "2" and the supplied open id and token.
	 */
	public void facebookLogin(final Context context,final String gameKey,final String openId,final String openToken){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_GAME_KEY,gameKey);
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_OPEN_ID,openId);
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_TYPE,"2");
				ChannelSQL.setFileData(context,Constants.SQL_KEY_ACCOUNT_OPEN_TOKEN,openToken);
				call(context,Constants.CALL_ACCOUNT_LOGIN);
			}
		});
	}

	/**
	 * Unlike the other getters, this one reads the store first and returns the cached field only
	 * when the store is empty.
	 */
	String getChannelId(Context context) {
		String channel_id = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CHANNEL_ID);
        if (!TextUtils.isEmpty(channel_id))
            mChannelId = channel_id;
		return mChannelId;
	}

    private static ChannelS sInstance;

    /**
     * The instance is created lazily on the first call, with no locking.
     */
    public static ChannelS getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelS();
        }
        return sInstance;
    }

    /**
     * Runs on the caller's thread and counts the key under the day value from `Util.getDate`; an
     * empty key is ignored.
     */
    public void onCountEvent(Context context, String key) {
        LogUtil.d(TAG, "onCountEvent:" + key);
		if (!TextUtils.isEmpty(key)) {
			long currentDay = Util.getDate();
			ChannelSQL.addCount(context, key, currentDay);
		}
    }
    

    /**
     * Key-only events are stored as type 3 with an empty value, and key/value events as type 4.
     */
    public void onEvent(Context context, String key) {
		onEvent(context, key, "", Constants.EVENT_TYPE_3);
	}
    
	public void onEvent(Context context, String key, String value) {
		onEvent(context, key, value, Constants.EVENT_TYPE_4);
	}

	/**
	 * A single map is wrapped in a one-element list so it follows the type-5 path.
	 */
	public void onEvent(Context context, String key, Map<String, String> maps){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(maps);
		onEvent(context, key, list);
	}

	/**
	 * List events are stored as type 5, with the maps flattened by `Util.getStringByMaps`. The
	 * corrected timestamp is taken on the handler thread before the config lookup.
	 */
	public void onEvent(final Context context, final String key, final List<Map<String, String>> maps){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(key)) {
					long offsetTime = Util.getCorrectionTime(context);
					long t = System.currentTimeMillis();
					try {
						t += offsetTime;
						String cache = null;
						// From HONEYCOMB on, the key's config JSON is requested from the provider.
						// On older versions, the whole stored config string is parsed into a map
						// and looked up by key.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							Bundle bundle = context.getContentResolver().call(Util.getUri(context, Constants.FileDataTable.TABLE_NAME), Constants.CALL_GET_CONFIG_CACHE, key, null);
							if (bundle != null){
								cache = bundle.getString("value");
							}
						}
						else {
							String values = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CONFIG_KEY);
							HashMap<String, String> valueMap = Util.parserToHashMap(values);
							cache = valueMap.get(key);
						}
						JSONObject obj = null;
						// When there is no cache entry, `obj` stays null and `Util.getOpen` alone
						// decides whether the event is kept.
						if (cache != null)
							obj = new JSONObject(cache);
						boolean isOpen = Util.getOpen(obj);
						if (isOpen) {
							long sendTime = Util.getSendTime(obj);
							int net = Util.getNet(obj);
							String value = Util.getStringByMaps(maps);

							if (Constants.sOpenLog)
								LogUtil.d(TAG, "onEvent:" + key + "," + value + ",5");
							// An empty value is stored as "" rather than encrypted.
							value = TextUtils.isEmpty(value) ? "" : Php2EncryptOperate.encryptStr(value);
							ChannelSQL.insertEvent(context, t, key, value, sendTime, Constants.EVENT_TYPE_5, net);
						}
					} catch (Exception e) {
						// Any failure, including malformed config JSON, drops the event without
						// retrying.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The log line is written before the empty-key check, so skipped keys are logged too.
	 */
	private void onEvent(final Context context, final String key, final String value, final int type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (Constants.sOpenLog)
						LogUtil.d(TAG, "onEvent:" + key + "," + value + "," + type);
					if (!TextUtils.isEmpty(key)) {
						String cache = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							Bundle bundle = context.getContentResolver().call(Util.getUri(context, Constants.FileDataTable.TABLE_NAME), Constants.CALL_GET_CONFIG_CACHE, key, null);
							if (bundle != null){
								cache = bundle.getString("value");
							}
						}
						else {
							String values = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CONFIG_KEY);
							HashMap<String, String> valueMap = Util.parserToHashMap(values);
							cache = valueMap.get(key);
						}
						JSONObject obj = null;
						if (cache != null) {
							obj = new JSONObject(cache);
						}
						boolean isOpen = Util.getOpen(obj);
						if (isOpen) {
							long sendTime = Util.getSendTime(obj);
							int net = Util.getNet(obj);

							// Here the timestamp is taken after the config check, whereas the list
							// variant takes it before.
							long offsetTime = Util.getCorrectionTime(context);
							long t = System.currentTimeMillis();
							t += offsetTime;

							String v = "";
							if (TextUtils.isEmpty(value))
								v = "";
							else
								v = Php2EncryptOperate.encryptStr(value);
							ChannelSQL.insertEvent(context, t, key, v, sendTime, type, net);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The decrypted result is only logged, and only when debug logging is on.
	 */
	public void deencryptByte(String value){
		String res = Php2EncryptOperate.deencryptByte(value);

		if (Constants.sOpenLog)
			LogUtil.d(TAG, "deencryptByte:"+res);
	}
	
	public void setExtra(Context context, Map<String, String> map) {
		String value = Util.getStringByMap(map);
		ChannelSQL.setFileData(context, Constants.SQL_KEY_EXT, value);
	}
	
	/**
	 * When no id is stored, this returns the empty result at once and queues a `CALL_USER_ID`
	 * request. Later calls read the store again until an id arrives.
	 */
	public String getUserId(final Context context){
		if (!TextUtils.isEmpty(mUserId))
			return mUserId;
        mUserId = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_USER_ID);
        if (TextUtils.isEmpty(mUserId)) {
            mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            call(context, Constants.CALL_USER_ID);
                        }
                    }
            );
        }
		return mUserId;
	}
	
	public int getSDKVersion(){
		return Constants.SDK_VERSION;
	}

	String getCheckinKey(Context context) {
		if (!TextUtils.isEmpty(mCheckinKey))
			return mCheckinKey;
		mCheckinKey = ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CHECKIN_KEY);
		return mCheckinKey;
	}

    void setAdvertisingId(Context context, String mGoogleAdId) {
        mAdvertisingId = mGoogleAdId;
        ChannelSQL.setFileData(context, Constants.SQL_ADVERTISING_ID, mGoogleAdId);
    }

    public String getAdvertisingId(Context context) {
		if (!TextUtils.isEmpty(mAdvertisingId))
			return mAdvertisingId;
		mAdvertisingId = ChannelSQL.quryKeyConfigData(context, Constants.SQL_ADVERTISING_ID);
		return mAdvertisingId;
	}

    /**
     * -2 is the value before any load. `getOptOutEnabled` overwrites it from the store on every
     * call.
     */
    private int mOptOutEnabled = -2;
	
	void setOptOutEnabled(Context context, int isOptOutEnabled){
        mOptOutEnabled = isOptOutEnabled;
        ChannelSQL.setFileData(context, Constants.SQL_OPTOUTENABLED, String.valueOf(isOptOutEnabled));
	}
	
	int getOptOutEnabled(Context context){
		int isOptOutEnabled = Util.parseInt(ChannelSQL.quryKeyConfigData(context, Constants.SQL_OPTOUTENABLED));
        mOptOutEnabled = isOptOutEnabled;
        return mOptOutEnabled;
	}
	
	private void setPromotionSubc(Context context, String promotionChannel) {
        mPromotionSubc = promotionChannel;
        ChannelSQL.setFileData(context,Constants.SQL_PROMOTION_CHANNEL, promotionChannel);
	}

	public String getPromotionSubc(Context context) {
		if (!TextUtils.isEmpty(mPromotionSubc))
			return mPromotionSubc;
		mPromotionSubc = ChannelSQL.quryKeyConfigData(context, Constants.SQL_PROMOTION_CHANNEL);
		return mPromotionSubc;
	}
	
	private void setPromotionId(Context context, String promotionId) {
        mPromotionId = promotionId;
        ChannelSQL.setFileData(context,Constants.SQL_PROMOTION_ID, promotionId);
	}
	
	public String getPromotionId(Context context) {
		if (!TextUtils.isEmpty(mPromotionId))
			return mPromotionId;
		mPromotionId = ChannelSQL.quryKeyConfigData(context, Constants.SQL_PROMOTION_ID);
		return mPromotionId;
	}

	/**
	 * `isApkPromotion` reads the previously stored flag before it is overwritten. If that flag was
	 * set and the new value is false, event D1 is sent with `promotionId_cid`, where `cid` is the
	 * second comma-separated part of the click id. For example, "abc,123" with id "P" gives
	 * "P_123", while "unknow" gives "P_". A true flag also requests `CALL_APPSFLYER`.
	 */
	private void setIsPromotionPackage(Context context, boolean isPromotion) {
		if(isApkPromotion(context) && !isPromotion){
			String c_ids = getPromoteSubClickId(context);
			String cid = "";
			String[] c_id_a = c_ids.split(",");
			if(c_id_a.length >= 2){
				cid = c_id_a[1];
			}
			onEvent(context, "D1", getPromotionId(context)  + "_" + cid);
		}
        mIsPromotionPackage = isPromotion;
        ChannelSQL.setFileData(context,Constants.SQL_IS_PROMOTION_PACKAGE, isPromotion ? "1" : "0");
        if (mIsPromotionPackage)
            call(context, Constants.CALL_APPSFLYER);
	}

	/**
	 * Only a stored "1" counts as a promotion package, and the field is refreshed on each call.
	 */
	boolean isApkPromotion(Context context) {
		int isApkPromotion = Util.parseInt(ChannelSQL.quryKeyConfigData(context, Constants.SQL_IS_PROMOTION_PACKAGE));
        mIsPromotionPackage = isApkPromotion == 1;
        return mIsPromotionPackage;
	}

	public String getReffer(Context context) {
		String referrerString = ChannelSQL.quryKeyConfigData(context, Constants.SQL_REFFER);
		return Util.urlDecode(referrerString);
	}

	
	/**
	 * The stored referrer is URL-decoded and split into `&`-separated `key=value` pairs. Pairs
	 * without exactly one '=' are skipped, and a repeated key takes its last value. The result is
	 * false only for an empty referrer or when both `utm_source` and `utm_medium` have organic
	 * values. For example, "utm_source=google-play&utm_medium=organic" gives false, while
	 * "utm_source=fb&utm_medium=organic" gives true.
	 */
	static boolean isGpPromotion(Context context){
		String referrerString = ChannelSQL.quryKeyConfigData(context, Constants.SQL_REFFER);
		boolean isGpOrganic = false;
		if (TextUtils.isEmpty(referrerString))
			return isGpOrganic;
		referrerString = Util.urlDecode(referrerString);

		boolean isUtmSource = false;
		boolean isUtmMedium = false;
		String[] refferArray = referrerString.split("&");
		for (String item : refferArray) {
			String[] values = item.split("=");
			if (values.length == 2) {
				String key = values[0];
				String value = values[1];
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					if ("utm_source".equals(key.trim())) {
						isUtmSource = isGpOrganicSource(value);
					} else if ("utm_medium".equals(key.trim())) {
						isUtmMedium = isGpOrganicMedium(value);
					}
				}
			}
		}

		if (isUtmMedium && isUtmSource)
			isGpOrganic = false;
		else
			isGpOrganic = true;
		return isGpOrganic;
	}
	
	/**
	 * True when either the referrer or the stored package flag marks the install as promoted.
	 */
	public boolean isPromotionPackage(Context context){

		return isGpPromotion(context) || isApkPromotion(context);
	}
	
	/**
	 * Both spellings of "not set", with a space or a plus, count as organic.
	 */
	static boolean isGpOrganicSource(String value){
		return (value.equals("google-play") || value.equals("(not set)") || value.equals("(not+set)"));
	}
	
	static boolean isGpOrganicMedium(String value){
		return (value.equals("organic") || value.equals("(not set)") || value.equals("(not+set)"));
	}
	


	/**
	 * Returns "unknow" when nothing is stored or when URL decoding throws.
	 */
	public String getPromoteSubClickId(Context context) {
		String pid_c = "unknow";
		try {
			String referrerString = ChannelSQL.quryKeyConfigData(context, Constants.SQL_PID_C);
			if (!TextUtils.isEmpty(referrerString))
				pid_c = URLDecoder.decode(referrerString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid_c;
	}
	/**
	 * Reads the "hola.conf" asset, parses its "pinfo" value as nested JSON, and stores each
	 * non-empty field. `optString` returns a nested object as text, so "pinfo" may be either a
	 * string or an object.
	 */
	public void getConfig(Context context){
		String configString = Util.loadFromAssetsFile("hola.conf", context.getResources());
		if (TextUtils.isEmpty(configString))
			return;
		try {
			JSONObject configJson = new JSONObject(configString);
			String pinfoConfig = configJson.optString("pinfo");
			if (TextUtils.isEmpty(pinfoConfig))
				return;
			JSONObject pinfoJson = new JSONObject(pinfoConfig);
			String productId = pinfoJson.optString("productId");
			if (!TextUtils.isEmpty(productId))
				setProductId(context, productId);
			String channelId = pinfoJson.optString("channelId");
			if (!TextUtils.isEmpty(channelId))
				setChannelId(context, channelId);
			boolean isPromotion = pinfoJson.optBoolean("isPromotion");
			// This runs even when "isPromotion" is missing, since `optBoolean` then returns false.
			// Because the flag is set before "promotionKey", any D1 event carries the promotion id
			// stored previously.
			setIsPromotionPackage(context, isPromotion);
			String promotionKey = pinfoJson.optString("promotionKey");
			if (!TextUtils.isEmpty(promotionKey))
				setPromotionId(context, promotionKey);
			String promotionSubC = pinfoJson.optString("promotionSubC");
			if (!TextUtils.isEmpty(promotionSubC))
				setPromotionSubc(context, promotionSubC);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
}
