package com.obdaren.nativeutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class BaseEntryActivity extends Cocos2dxActivity {
	private static final String TAG = BaseEntryActivity.class.getSimpleName();

	public interface IRequestPermissionsCallback {
		void onRequestPermissionResult(boolean isAllGranted, List<String> rejectedPermissions);
	}

	public Handler bgThreadHandler;
	private final List<ILifecycleObserver> observers = new ArrayList<ILifecycleObserver>();
	private final SparseArray<IRequestPermissionsCallback> permissionCallbacks = new SparseArray<IRequestPermissionsCallback>();
	private final SparseArray<String[]> requestedPermissions = new SparseArray<String[]>();
	private int nextPermissionRequestCode = 1;

	public Handler getBGThreadHandler() {
		return bgThreadHandler;
	}

	public void addObserver(ILifecycleObserver observer) {
		synchronized (observers) {
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	private List<ILifecycleObserver> getObservers() {
		synchronized (observers) {
			return new ArrayList<ILifecycleObserver>(observers);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HandlerThread bgThread = new HandlerThread("BGThread");
		bgThread.start();
		bgThreadHandler = new Handler(bgThread.getLooper());
		for (ILifecycleObserver observer : getObservers()) {
			observer.onCreate(this, savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		bgThreadHandler.getLooper().quitSafely();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (ILifecycleObserver observer : getObservers()) {
			observer.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ILifecycleObserver observer : getObservers()) {
			observer.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public void dispatchEvent(String eventName, Map<String, Object> params) {
		final String script = "cc.eventManager.dispatchCustomEvent(\"" + eventName + "\", "
				+ new JSONObject(params).toString() + ");";
		Log.d(TAG, "dispatchEvent -> " + script);
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	public void requestPermissionWithExplaination(String[] permissions, final String explanation,
			final IRequestPermissionsCallback callback) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onRequestPermissionResult(true, missing);
			return;
		}
		final String[] requested = missing.toArray(new String[missing.size()]);
		// the scripts call from the GL thread, which has no Looper: toast and request on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseEntryActivity.this, explanation, Toast.LENGTH_LONG).show();
				int requestCode = nextPermissionRequestCode++;
				permissionCallbacks.put(requestCode, callback);
				requestedPermissions.put(requestCode, requested);
				ActivityCompat.requestPermissions(BaseEntryActivity.this, requested, requestCode);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		IRequestPermissionsCallback callback = permissionCallbacks.get(requestCode);
		if (callback == null) {
			return;
		}
		permissionCallbacks.remove(requestCode);
		if (permissions.length == 0) {
			// the request was cancelled: nothing was granted
			permissions = requestedPermissions.get(requestCode);
			grantResults = new int[0];
		}
		requestedPermissions.remove(requestCode);
		List<String> rejected = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				rejected.add(permissions[i]);
			}
		}
		callback.onRequestPermissionResult(rejected.isEmpty(), rejected);
	}

	public void showGuideToSettingForPermissionAlert(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.aladin_permission_hint_goto_app_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.aladin_permission_hint_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
