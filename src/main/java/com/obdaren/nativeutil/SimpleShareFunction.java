/*
 * Shares a subject, text and optional image through the Android share chooser. It decodes the
 * URL-encoded arguments, then takes one of two paths. When an image URL is given and external
 * storage is mounted, a background handler downloads the image into a cache file and posts the
 * chooser to the UI thread. On every other path the chooser is posted straight to the UI thread.
 * The static isBusy flag drops any call made while an earlier share is still being prepared.
 */
package com.obdaren.nativeutil;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class SimpleShareFunction {
	
	/**
	 * Set before work is queued and cleared on the background or UI thread; volatile so each
	 * thread sees the latest value.
	 */
	private static volatile boolean isBusy = false;
	
	public static void apply(String subject, String text, String imgUrl) {

		// Each argument is decoded in turn, so if one fails the rest keep their raw encoded
		// values. A null argument also lands in this catch.
		try {
			subject = URLDecoder.decode(subject, "utf-8");
			text = URLDecoder.decode(text, "utf-8");
			imgUrl = URLDecoder.decode(imgUrl, "utf-8");
		} catch (Exception e) {
			Log.e("SimpleShareFunction", e.getMessage(), e);
		}

		final String _subject = subject;
		final String _text = text;
		final String _imgUrl = imgUrl;

		Log.d("SimpleShareFunction", "SHARE->" + _subject + "; " + _text + "; " + _imgUrl);
		
		// Calls made while busy are silently ignored. If no context is available, the flag stays
		// false.
		if (!isBusy) {
			final BaseEntryActivity ctx = (BaseEntryActivity) BaseEntryActivity.getContext();
			if (ctx != null) {
				isBusy = true;
				// Only an image URL with at least one character and mounted storage takes the
				// download path. A null, empty or unmountable case goes straight to the UI-thread
				// share below.
				if (_imgUrl != null && _imgUrl.length() != 0 && isSDCARDMounted()) {
					ctx.bgThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							// Starts true so an image file already on disk counts as a success
							// without a download.
							boolean isDownloadSucc = true;
							// The image is cached on external storage under its file name and reused if present
							File file = new File(
									Environment.getExternalStorageDirectory().getAbsolutePath() + "/cos_share_img_"
											+ _imgUrl.substring(_imgUrl.lastIndexOf("/") + 1));
							if (!file.exists()) {
								try {
									URL url = new URL(_imgUrl);
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									conn.setConnectTimeout(5000);
									conn.setRequestMethod("GET");
									// Only a 200 response writes the file. Any other code marks
									// failure without creating it.
									if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
										BufferedInputStream in = null;
										InputStream input = null;
										OutputStream output = null;
										BufferedOutputStream out = null;
										try {
											int len = 0;
											byte[] b = new byte[4096];
											input = conn.getInputStream();
											in = new BufferedInputStream(input);
											output = new FileOutputStream(file);
											out = new BufferedOutputStream(output);
											// Copies in 4096-byte chunks until read returns -1 at
											// end of stream.
											while ((len = in.read(b)) != -1) {
												out.write(b, 0, len);
											}
											out.flush();
										} finally {
											// Each close has its own try, so a stream that is
											// still null or fails to close does not skip the
											// others.
											try {
												input.close();
											} catch (Exception e) {
											}
											try {
												out.close();
											} catch (Exception e) {
											}
											try {
												output.close();
											} catch (Exception e) {
											}
										}
									} else {
										isDownloadSucc = false;
									}
									conn.disconnect();
								} catch (Exception e) {
									Log.e("SimpleShareFunction", e.getMessage(), e);
									isDownloadSucc = false;
									// Removes a partly written file, so the exists() check above
									// does not later reuse a truncated image.
									if (file.exists()) {
										file.delete();
									}
								}
							}

							// Cleared before the chooser is posted, so a new share may start while
							// this one is still showing.
							isBusy = false;

							if (isDownloadSucc) {
								ctx.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent shareIntent = new Intent(Intent.ACTION_SEND);
										shareIntent.putExtra(Intent.EXTRA_SUBJECT,
												_subject == null ? "" : _subject.trim());
										shareIntent.putExtra(Intent.EXTRA_TITLE,
												_subject == null ? "" : _subject.trim());
										shareIntent.putExtra(Intent.EXTRA_TEXT,
												_text == null ? "" : _text.trim());
										shareIntent.putExtra(Intent.EXTRA_HTML_TEXT,
												_text == null ? "<p></p>" : "<p>" + _text.trim() + "</p>");
										shareIntent.putExtra("sms_body",
												_text == null ? "" : _text.trim());
										// The intent carries the downloaded or cached file as a
										// file Uri.
										shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
										shareIntent.setType("image/*");
										// A new task flag is set because the intent is started
										// from a context that may not be the current foreground
										// activity.
										shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										try {
											// Exceptions are logged so a missing share target does
											// not crash the caller.
											ctx.startActivity(Intent.createChooser(shareIntent, "Share to"));
										} catch (Exception e) {
											Log.e(SimpleShareFunction.class.getSimpleName(), e.getMessage(), e);
										}
									}
								});
							} else {
								ctx.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent shareIntent = new Intent(Intent.ACTION_SEND);
										shareIntent.putExtra(Intent.EXTRA_SUBJECT,
												_subject == null ? "" : _subject.trim());
										shareIntent.putExtra(Intent.EXTRA_TITLE,
												_subject == null ? "" : _subject.trim());
										shareIntent.putExtra(Intent.EXTRA_TEXT,
												_text == null ? "" : _text.trim());
										shareIntent.putExtra(Intent.EXTRA_HTML_TEXT,
												_text == null ? "<p></p>" : "<p>" + _text.trim() + "</p>");
										shareIntent.putExtra("sms_body",
												_text == null ? "" : _text.trim());
										// _imgUrl cannot be null here, because this branch is
										// reached only after the non-empty check above. When the
										// download fails, the original URL is shared as the stream
										// instead.
										if (_imgUrl.length() > 0) {
											shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(_imgUrl));
											shareIntent.setType("image/*");
										} else {
											shareIntent.setType("text/plain");
										}
										shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										try {
											ctx.startActivity(Intent.createChooser(shareIntent, "Share to"));
										} catch (Exception e) {
											Log.e(SimpleShareFunction.class.getSimpleName(), e.getMessage(), e);
										}
									}
								});
							}
						}
					});
				} else {
					// No download happens on this path. Any image URL is passed through unchanged
					// as a parsed Uri.
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isBusy = false;
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, _subject == null ? "" : _subject.trim());
							shareIntent.putExtra(Intent.EXTRA_TITLE, _subject == null ? "" : _subject.trim());
							shareIntent.putExtra(Intent.EXTRA_TEXT, _text == null ? "" : _text.trim());
							shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, _text == null ? "<p></p>" : "<p>" + _text.trim() + "</p>");
							shareIntent.putExtra("sms_body", _text == null ? "" : _text.trim());
							if (_imgUrl != null && _imgUrl.length() > 0) {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(_imgUrl));
								shareIntent.setType("image/*");
							} else {
								shareIntent.setType("text/plain");
							}
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								ctx.startActivity(Intent.createChooser(shareIntent, "Share to"));
							} catch (Exception e) {
								Log.e(SimpleShareFunction.class.getSimpleName(), e.getMessage(), e);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; states such as read-only mounted or removed give false.
	 */
	private static boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
