/*
 * Opens stored media for viewing from Cordova calls. playAudio starts SimpleAudioStreamActivity on
 * the UI thread and hands it the file name and the string options as extras. playVideo and
 * showImage build a file Uri with a MIME type taken from the file's extension and send an
 * ACTION_VIEW intent to whichever app handles it. They report success right after starting that
 * activity.
 */
package com.obvolix.lib.cordova.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.activity.SimpleAudioStreamActivity;
import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.io.File;
import java.util.Iterator;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class MediaPreview extends VoxCordovaPlugin {

	@Inject
	Utils utils;

	@Inject
	ExceptionReporter reporter;

	private static final String TAG = MediaPreview.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
	private static final int ACTIVITY_CODE_PLAY_MEDIA = 7;

	private static final String KEY_ENCODING = "encoding";
	private static final String KEY_FILENAME = "filename";

	public void playAudio(JSONObject options, CallbackContext callbackContext)
			throws JSONException {
		String fileName = options.getString(KEY_FILENAME);
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(cordova.getActivity()
						.getApplicationContext(),
						SimpleAudioStreamActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("mediaUrl", fileName);

				// Each option whose value is a String is copied as an extra under its own key, so
				// the file name arrives twice, as mediaUrl and as filename; numbers, booleans and
				// nested objects are skipped.
				if (options != null) {
					Iterator<String> optKeys = options.keys();
					while (optKeys.hasNext()) {
						try {
							String optKey = optKeys.next();
							if (options.get(optKey).getClass()
									.equals(String.class)) {
								bundle.putString(optKey,
										(String) options.get(optKey));
							}
						} catch (JSONException e) {
							Log.e(TAG,
									"JSONException while trying to read options. Skipping option.");
						}
					}
					intent.putExtras(bundle);
				}

				// A failure to start the activity is logged and reported, not passed back through
				// callbackContext.
				try {
					cordova.startActivityForResult(
							MediaPreview.this, intent,
							ACTIVITY_CODE_PLAY_MEDIA);
				} catch (Exception ex) {
					logger.error("error occurred while starting media activity",
							ex);
					reporter.reportException(ex, "Error while playing Audio");
				}
			}
		});
	}

	public void playVideo(JSONObject options, CallbackContext callbackContext)
			throws JSONException {
		String fileName = options.getString(KEY_FILENAME);
		openFile(fileName, "video");
		callbackContext.success();
	}

	public void showImage(JSONObject options, CallbackContext callbackContext)
			throws JSONException {
		String fileName = options.getString(KEY_FILENAME);
		openFile(fileName, "image");
		callbackContext.success();
	}

	private void openFile(String fileName, String type) {
		String extension = this.utils.getExtensionFromFileName(fileName);
		String mimePrefix = "";
		if ("video".equals(type)) {
			mimePrefix = "video/";
		} else if ("image".equals(type)) {
			mimePrefix = "image/";
		} else {
			mimePrefix = "audio/";
		}

		// For example, "clip.mp4" with type "video" gives "video/mp4", provided
		// getExtensionFromFileName returns "mp4". Any type other than video or image falls back to
		// the audio prefix.
		String mimeType = mimePrefix + extension;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(fileName)), mimeType);
		cordovaActivity.startActivity(i);
	}

}
