package com.obdaren.nativeutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GetChannelIdFunction {
	public static String apply() {
		String channelId = "";
		Context ctx = Cocos2dxHelper.getActivity();
		if (ctx != null) {
			try {
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				channelId = appInfo.metaData.getString("ALADIN_CHANNEL_ID");
				if (channelId != null) {
					channelId = channelId.trim();
				} else {
					channelId = "";
				}
			} catch (Exception e) {
				Log.e("GetChannelIdFunction", e.getMessage(), e);
			}
		}
		return channelId;
	}
}
