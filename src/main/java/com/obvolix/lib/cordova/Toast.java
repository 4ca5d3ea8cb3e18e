/*
 * Shows and cancels Android toasts for the web view. Durations equal to Android's short or long
 * constant use a normal toast. Any other duration is read as milliseconds, and a timer shows a
 * short toast again every second until that time has passed. All toast work is posted to the UI
 * thread, and the field holds the most recent toast for cancelToast.
 */
package com.obvolix.lib.cordova;

import android.os.CountDownTimer;

import ch.qos.logback.classic.Logger;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class Toast extends VoxCordovaPlugin {

	private static final String TAG = Toast.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
	/**
	 * Written only on the UI thread; cancelToast cancels just this most recent toast.
	 */
	private android.widget.Toast toast = null;

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) {
		long start = System.currentTimeMillis();
		try {
			JSONObject params = args.getJSONObject(0);
			if (action.equals("showToast")) {
				String message = params.getString("message");
				int duration = params.getInt("duration");
				// Android's LENGTH_SHORT and LENGTH_LONG are 0 and 1; any other value is a length
				// in milliseconds, e.g. 5000 for about five seconds.
				if (duration == android.widget.Toast.LENGTH_LONG || duration == android.widget.Toast.LENGTH_SHORT) {
					showToast(message, duration);

				} else {
					showLongToast(message, duration);
				}
				callbackContext.success();
				return true;
			} else if (action.equals("cancelToast")) {
				cancelToast();
				callbackContext.success();
				return true;
			}
		} catch (JSONException ex) {
			logger.error("JSONException while executing Toast", ex);
			callbackContext.error("Not able to execute Native Action");
			reporter.reportException(ex);
		} catch (Exception ex) {
			logger.error("Error while executing Toast", ex);
			callbackContext.error("Not able to execute Native Action");
			reporter.reportException(ex);
		}
		// Only reached for an unknown action or after an exception, because the handled actions
		// return earlier.
		long end = System.currentTimeMillis();
		logger.info("total time: " + (end - start));
		// False tells Cordova the action was not handled; for an unknown action the callback gets
		// no answer from this method.
		return false;
	}

	private void cancelToast() {
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(toast != null){
					toast.cancel();
				}
			}
		});
	}

	private void showToast(final String message, final int duration) {
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast = android.widget.Toast.makeText(cordova.getActivity(),
						message, duration);
				toast.show();

			}
		});
	}

	public void showLongToast(final String message, final int duration) {
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Starts with a short toast, and the timer below keeps it on screen. The timer is
				// made here on the UI thread, whose looper delivers its ticks.
				toast = android.widget.Toast.makeText(cordova.getActivity(),
						message, android.widget.Toast.LENGTH_SHORT);
				toast.show();
				// the timer keeps its own toast, so a newer one shown meanwhile is left alone
				final android.widget.Toast longToast = toast;
				// keep re-showing the toast every second until the duration is over
				new CountDownTimer(duration, 1000) {

					// Fires about once a second, the first time right away, so 5000 ms gives about
					// five re-shows before onFinish cancels the toast.
					public void onTick(long millisUntilFinished) {
						longToast.show();
					}

					public void onFinish() {
						longToast.cancel();
					}
				}.start();
			}
		});
	}

}
