package com.obdaren.nativeutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ILifecycleObserver {
	void onCreate(Activity act, Bundle savedInstanceState);

	void onNewIntent(Activity act, Intent intent);

	void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
