package com.obdaren.nativeutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.List;

public class RecordAudioFunction {

	@SuppressLint("InlinedApi")
	public static void apply() {
		final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
		act.requestPermissionWithExplaination(
				new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO
				}, 
				act.getString(R.string.aladin_permission_hint_record_audio), 
				new BaseEntryActivity.IRequestPermissionsCallback() {
					
						@Override
						public void onRequestPermissionResult(boolean isAllGranted,
								List<String> rejectedPermissions) {
							if (isAllGranted) {
								//nothing
							} else {
								if ((rejectedPermissions.contains(Manifest.permission.RECORD_AUDIO) && !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECORD_AUDIO))
									|| (rejectedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE))) {
									act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_record_audio));
								}
								act.dispatchEvent("SHOW_TO_SET_PERMISSION", new HashMap<String, Object>());
							}
						}
				});
	}
	
}
