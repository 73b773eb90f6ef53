package com.calsario.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**接收Google Play的com.android.vending.INSTALL_REFERRER广播，保存referrer并上报安装*/
public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = Constants.TAG_PREFIX + "Referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		LogUtil.i(TAG, "referrer:" + referrer);
		if (TextUtils.isEmpty(referrer)) {
			return;
		}
		String pid = "";
		String c = "";
		for (String item : Util.urlDecode(referrer).split("&")) {
			String[] values = item.split("=", 2);
			if (values.length == 2 && "pid".equals(values[0].trim())) {
				pid = values[1];
			} else if (values.length == 2 && "c".equals(values[0].trim())) {
				c = values[1];
			}
		}
		ChannelSQL.setFileData(context, Constants.SQL_REFFER, referrer);
		ChannelSQL.setFileData(context, Constants.SQL_KEY_RECEIVE_REFFER, referrer);
		ChannelSQL.setFileData(context, Constants.SQL_PID_C, pid + "," + c);
		ChannelS.getInstance().call(context, Constants.CALL_APPSFLYER);
	}
}
