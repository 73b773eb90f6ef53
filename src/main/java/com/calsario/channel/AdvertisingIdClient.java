package com.calsario.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**从Google Play服务读取广告ID，不可在主线程调用*/
class AdvertisingIdClient {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	static final class AdInfo {
		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}

	static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		context.getPackageManager().getPackageInfo(Constants.GOOGLE_SERVICE_PACKAGENAME, 0);

		final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null) {
					queue.offer(service);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage(Constants.GOOGLE_SERVICE_PACKAGENAME);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services connection failed");
		}
		try {
			IBinder binder = queue.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play services not connected");
			}
			String id = transact(binder, 1, false).readString();
			boolean limited = transact(binder, 2, true).readInt() != 0;
			return new AdInfo(id, limited);
		} finally {
			context.unbindService(connection);
		}
	}

	/**按IAdvertisingIdService接口调用：1 getId，2 isLimitAdTrackingEnabled(true)*/
	private static Parcel transact(IBinder binder, int code, boolean withFlag) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (withFlag) {
				data.writeInt(1);
			}
			binder.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} finally {
			data.recycle();
		}
	}
}
