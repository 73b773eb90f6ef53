package com.obdaren.nativeutil;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IsSimAvailiableFunction {
	public static boolean apply() {
		try
		{
			TelephonyManager telMgr = (TelephonyManager)BaseEntryActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			return (TelephonyManager.SIM_STATE_READY == telMgr.getSimState());
		}
		catch (Exception ex){
			Log.d("IsSimAvailiableFunction", ex.getMessage(), ex);
		}
		return false;
	}
}
