package com.teldeto.casual.adventure;

import android.os.Bundle;

import com.norbelor.sdk.HolaAnalysis;
import com.obdaren.lib.AppsFlyer;
import com.obdaren.lib.gcm.GCMService;
import com.obdaren.nativeutil.BaseEntryActivity;
import com.obdaren.nativeutil.GetChannelIdFunction;

public class AppActivity extends BaseEntryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppsFlyer.getInstance().init(this);
		GCMService.getInstance().init(this);
		super.onCreate(savedInstanceState);
		HolaAnalysis.init(this, getPackageName(), GetChannelIdFunction.apply());
	}
}
