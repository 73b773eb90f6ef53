/*
 * Static wrapper around the ChannelS singleton. init sets it up with product, channel, app version
 * code and check-in key, enables debug mode when a marker file exists, then requests config. log
 * and count pass events straight through, and setExtra keeps extras merged across calls.
 */
package com.norbelor.sdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calsario.channel.ChannelS;
import com.calsario.channel.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolaAnalysis {

	private static Map<String, String> sExtraMap = new HashMap<String, String>();

	public static void init(Context context, String productId, String channelId) {
		ChannelS.getInstance().init(context, productId, channelId,
				Util.getVersionCode(context));
		ChannelS.getInstance().setCheckinKey(context, "_CI");
		// Debug mode is on only while a file named hola_analysis_debug sits at the external
		// storage root.
		File debug_file = new File(Environment.getExternalStorageDirectory() + "/hola_analysis_debug");
		boolean is_debug = debug_file.exists();
		if (is_debug) {
			Log.w("Channel_Warring", "发现hola_analysis_debug文件，转为debug模式！！！");
		}
		ChannelS.getInstance().setDebug(is_debug);
		ChannelS.getInstance().getConfig(context);
	}

	public static void log(Context context, String key){
		ChannelS.getInstance().onEvent(context, key);
	}
	
	public static void log(Context context, String key, String value) {
		ChannelS.getInstance().onEvent(context, key, value);
	}

	public static void log(Context context, String key, Map<String, String> value) {
		ChannelS.getInstance().onEvent(context, key, value);
	}

	public static void log(Context context, String key, List<Map<String, String>> value) {
		ChannelS.getInstance().onEvent(context, key, value);
	}

	public static void count(Context context, String key) {
		ChannelS.getInstance().onCountEvent(context, key);
	}

	public static void setExtra(Context context, Map<String, String> map) {
		// Merges into the shared map, so a repeated key takes the newest value and the whole
		// accumulated map is resent each call.
		sExtraMap.putAll(map);
		ChannelS.getInstance().setExtra(context, sExtraMap);
	}

	/**
	 * Returns the live static map, not a copy.
	 */
	public static Map<String, String> getExtraMap() {
		return sExtraMap;
	}
}
