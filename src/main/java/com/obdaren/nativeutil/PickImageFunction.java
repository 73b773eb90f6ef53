package com.obdaren.nativeutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PickImageFunction {
	private static final int PICK_REQUEST_CODE = 20151102;
	private static final String TAG = PickImageFunction.class.getSimpleName();

	private static Runnable pickImgRunnable = new Runnable(){
		@Override
		public void run() {
			final BaseEntryActivity act = (BaseEntryActivity)BaseEntryActivity.getContext();
			if (isSDCARDMounted()) {
				final Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				act.addObserver(observer);
				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (act != null) {
							act.startActivityForResult(intent, PICK_REQUEST_CODE);
						}
					}
				});
			} else {
				Log.d(TAG, "SD Card is not found!");
				act.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString("app.native.callbacks.onPickImageResult(false, \"nosdcard\")");
					}
				});
			}
		}
	};
	private static final ILifecycleObserver observer = new LifecycleObserverAdapter() {
		@Override
		public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
			if (resultCode != Activity.RESULT_CANCELED && requestCode == PICK_REQUEST_CODE) {
				Uri selectedImage = data.getData();
				final String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Context context = Cocos2dxHelper.getActivity();
				Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				final String picturePath = cursor.getString(columnIndex);
				cursor.close();
				Log.d(TAG, "selectedImage:" + selectedImage + ",picturePath:" + picturePath);
				final BaseEntryActivity activity = (BaseEntryActivity)act;
				activity.getBGThreadHandler().post(new Runnable(){
					@Override
					public void run() {
						//compress photo
						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						newOpts.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath, newOpts);
						newOpts.inJustDecodeBounds = false;
						int maxWidth = 800;
						int maxHeight = 800;
						int w = newOpts.outWidth;
						int h = newOpts.outHeight;
						float pixelOfScale = 1;
						if (w >= h && w > maxWidth) {
							pixelOfScale = newOpts.outWidth / maxWidth;
						} else if (w < h && h > maxHeight) {
							pixelOfScale = newOpts.outHeight / maxHeight;
						}
						if (pixelOfScale <= 0) pixelOfScale = 1;
						newOpts.inSampleSize = (int)pixelOfScale;
						bitmap = BitmapFactory.decodeFile(picturePath, newOpts);
						File file = new File(activity.getCacheDir(), "up_img_" + System.currentTimeMillis() + ".jpg");
						if (file.exists()) {
							file.delete();
						}
						FileOutputStream fos = null;
						String finalPicPath = picturePath;
						try {
							if (bitmap == null) {
								throw new IOException("cannot decode " + picturePath);
							}
							fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
							fos.flush();
							finalPicPath = file.getAbsolutePath();
						} catch (FileNotFoundException e) {
							Log.e(TAG, e.getMessage(), e);
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
									//ignore it
								}
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
						}
						
						//send ok
						final String finalPicturePath = finalPicPath;
						Cocos2dxHelper.runOnGLThread(new Runnable(){
							@Override
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("app.native.callbacks.onPickImageResult(true, \"" + escapeJsString(finalPicturePath) + "\")");
							}
						});
					}
					
				});
			}
		}
	};
	
	@SuppressLint("InlinedApi")
	public static void apply() {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
		if(act != null){
			act.addObserver(observer);
			act.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String[] needPermissions = 
						new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE
						};
					act.requestPermissionWithExplaination(needPermissions, 
							act.getString(R.string.aladin_permission_hint_picking_img_access_ext_storage), 
							new BaseEntryActivity.IRequestPermissionsCallback() {
									@Override
									public void onRequestPermissionResult (boolean isAllGranted, List<String> rejectedPermissions) {
											if (isAllGranted) {
												pickImgRunnable.run();
											} else {
												if (!ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE)) {
													act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_picking_img_access_ext_storage));
												}
												act.runOnGLThread(new Runnable()
												{
													@Override
													public void run() {
														Cocos2dxJavascriptJavaBridge.evalString("app.native.callbacks.onPickImageResult(false, \"no_permission\")");
													}
												});
											}
									}
							});
				}
			});
		}
	}

	private static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// escapes a value for use inside a double-quoted JS string literal
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
