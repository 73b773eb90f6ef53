package com.obdaren.nativeutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class CheckWifiConnectedFunction {
	public static boolean apply() {
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)BaseEntryActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		    return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
		}
		catch (Exception ex) {
			Log.d("IsWifiFunction", ex.getMessage(), ex);
		}
		return false;
	}
}
