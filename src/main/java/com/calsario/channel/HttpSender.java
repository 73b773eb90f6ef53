package com.calsario.channel;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**与统计服务器的通讯*/
class HttpSender {

	private static final String TAG = Constants.TAG_PREFIX + "HttpSender";

	static String getUserId(Context context) {
		return post(Constants.TEST ? Constants.URL_ACTIVATE_TEST : Constants.URL_ACTIVATE, device(context));
	}

	static String getConfig(Context context, String productId, String channelId) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "product_id", productId);
		put(params, "channel_id", channelId);
		put(params, "config_ver", ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_CONFIG_VERSION));
		return HttpClientUtils.getString(Constants.URL_CONFIG, params, null);
	}

	static String sendData(Context context, String data) {
		ChannelS channel = ChannelS.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		put(params, "product_id", channel.getProductId(context));
		put(params, "channel_id", channel.getChannelId(context));
		put(params, "user_id", channel.getUserId(context));
		put(params, "version_code", String.valueOf(channel.getVersionCode(context)));
		put(params, "sdk_version", String.valueOf(Constants.SDK_VERSION));
		put(params, "encryption_type", String.valueOf(Constants.ENCRYPTION_TYPE));
		put(params, "data", data);
		return post(Constants.URL_UPLOAD, params);
	}

	static String sendAppsflyer(Context context) {
		ChannelS channel = ChannelS.getInstance();
		Map<String, String> params = device(context);
		put(params, "user_id", channel.getUserId(context));
		put(params, "promotion_id", channel.getPromotionId(context));
		put(params, "subc_id", channel.getPromotionSubc(context));
		boolean hasReffer = !TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(context, Constants.SQL_REFFER));
		put(params, "referrer", hasReffer ? channel.getReffer(context) : "");
		put(params, "pid_c", channel.getPromoteSubClickId(context));
		put(params, "advertising_id", channel.getAdvertisingId(context));
		put(params, "optout", String.valueOf(channel.getOptOutEnabled(context)));
		String response = HttpClientUtils.getString(Constants.URL_INSTALL, params, null);
		return response == null ? null : response.trim();
	}

	static boolean sendAccountLogin(Context context, String type, String account, String mobile, String openId, String openToken,
			String playerId) {
		Map<String, String> params = device(context);
		put(params, "user_id", ChannelS.getInstance().getUserId(context));
		put(params, "type", type);
		put(params, "account", account);
		put(params, "mobile", mobile);
		put(params, "open_id", openId);
		put(params, "open_token", openToken);
		put(params, "player_id", playerId);
		put(params, "game_key", ChannelSQL.quryKeyConfigData(context, Constants.SQL_KEY_ACCOUNT_GAME_KEY));
		String response = post(Constants.URL_ACCOUNT_LOGIN, params);
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jb = new JSONObject(response);
				if (jb.optInt("code", -1) == 0) {
					ChannelSQL.setFileData(context, Constants.SQL_KEY_ACCOUNT_PLAYER_ID, jb.optString("player_id"));
					ChannelSQL.setFileData(context, Constants.SQL_KEY_ACCOUNT_GAME_PLAYER_ID, jb.optString("game_player_id"));
					ChannelSQL.setFileData(context, Constants.SQL_KEY_ACCOUNT_TOKEN, jb.optString("token"));
					ChannelSQL.setFileData(context, Constants.SQL_KEY_ACCOUNT_LOGIN_TIME, String.valueOf(System.currentTimeMillis()));
					return true;
				}
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "sendAccountLogin err:" + e);
		}
		return false;
	}

	private static Map<String, String> device(Context context) {
		ChannelS channel = ChannelS.getInstance();
		String productId = channel.getProductId(context);
		String channelId = channel.getChannelId(context);
		Map<String, String> params = new HashMap<String, String>();
		put(params, "device_id", Util.getADWId(context));
		put(params, "android_id", Util.getAndroId(context));
		put(params, "sim_id", Util.getSimId(context));
		put(params, "brand", Util.getBrand());
		put(params, "model", Util.getModel());
		put(params, "os_version", String.valueOf(Util.getOsVersion()));
		put(params, "screen", Util.getScreenWidth(context) + "x" + Util.getScreenHeight(context));
		put(params, "product_id", productId);
		put(params, "channel_id", channelId);
		put(params, "pinfo", Util.getPinfo(productId, channelId));
		put(params, "version_code", String.valueOf(Util.getVersionCode(context)));
		return params;
	}

	private static void put(Map<String, String> params, String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	/**非200的应答("hc:状态码")按失败处理*/
	private static String post(String url, Map<String, String> params) {
		String response = HttpClientUtils.post(url, params);
		return response == null || response.startsWith("hc:") ? "" : response;
	}
}
