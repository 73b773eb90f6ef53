package com.obdaren.nativeutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GetAppNameFunction {
	public static String apply() {
        String applicationName = "";
        try {
			Context ctx = Cocos2dxHelper.getActivity();
			if (ctx != null) {
				PackageManager packageMgr = ctx.getPackageManager();
				ApplicationInfo appInfo = packageMgr.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					applicationName = (String)packageMgr.getApplicationLabel(appInfo);
				} else {
					//fallback to the app_name resource
					applicationName = ctx.getString(ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName()));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			//nothing to do
		}
        return applicationName;
	}
}
