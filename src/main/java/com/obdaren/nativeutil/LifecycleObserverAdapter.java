package com.obdaren.nativeutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LifecycleObserverAdapter implements ILifecycleObserver {
	@Override
	public void onCreate(Activity act, Bundle savedInstanceState) {
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
	}
}
