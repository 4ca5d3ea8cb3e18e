/*
 * Handles Google Play Services failures for the plugins that extend it, then retries the failed
 * plugin call once the user fixes the problem. An error path first saves the pending method name,
 * its JSON parameters and the Cordova callback in fields, and registers this plugin for activity
 * results. It then shows the Play Services error dialog or starts the connection's own resolution
 * screen. When that screen returns, onActivityResult checks the request code: on success it
 * re-runs the saved method through restartPluginOperation. Otherwise it reports the error and
 * fails the saved callback with the Play Services error string.
 */
package com.obvolix.lib.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvolix.lib.util.GooglePlayServiceHandler;

import java.lang.reflect.Method;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class BaseGooglePlayServicesPlugin extends VoxCordovaPlugin {
	private static final String TAG = BaseGooglePlayServicesPlugin.class
			.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory
			.getLogger(TAG);

	/**
	 * Request codes for the two recovery screens; onActivityResult uses them to tell a returning
	 * error dialog from a returning resolution screen.
	 */
	protected static final int GOOGLE_PLAY_REPAIRABLE_ERROR_REQUEST = 1;
	protected static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 2;

	/**
	 * Last Play Services error code seen; it gives the error text sent to JavaScript and the code
	 * of the exception reported when recovery fails.
	 */
	protected int playServicesErrorCode;

	protected CallbackContext callbackContext;
	protected JSONObject methodParams;
	protected String methodName;
	/**
	 * Nothing in this class assigns it, so it stays at Java's default of 0 unless changed
	 * elsewhere.
	 */
	protected int defaultCallbackErrorCode;

	@Inject
	protected GooglePlayServiceHandler googlePlayServiceHandler;

	public BaseGooglePlayServicesPlugin() {
	}

	/**
	 * Saves the recovery state before the dialog goes up, so onActivityResult finds the method and
	 * callback when the dialog returns. The dialog is posted to the UI thread because Android
	 * dialogs must be shown from it.
	 */
	public void handleGoogleServiceError(final int errorCode, String method, JSONObject params, CallbackContext cbcontext) {
		this.playServicesErrorCode = errorCode;
		saveRecoveryParams(method, params, cbcontext);
		cordovaActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				googlePlayServiceHandler.showErrorDialog(cordovaActivity,
						GOOGLE_PLAY_REPAIRABLE_ERROR_REQUEST, errorCode);
			}
		});
	}

	/**
	 * Unlike handleGoogleServiceError, this saves no recovery state and does not register for
	 * activity results, so the retry and any error use whatever an earlier saveRecoveryParams call
	 * stored. With no resolution, or when launching it fails, the saved callback gets the error at
	 * once.
	 */
	public void handleGoogleServiceConnectionError(
			ConnectionResult connectionResult) {
		this.playServicesErrorCode = connectionResult.getErrorCode();
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(cordovaActivity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				logger.error("Something went wrong", e);
				reporter.reportException(e);
				sendError(callbackContext, defaultCallbackErrorCode, GooglePlayServicesUtil
						.getErrorString(playServicesErrorCode));
			}
		} else {
			sendError(callbackContext, defaultCallbackErrorCode, GooglePlayServicesUtil.getErrorString(playServicesErrorCode));
		}
	}

	protected void saveRecoveryParams(String methodName, JSONObject params,
			CallbackContext cbcontext) {
		this.callbackContext = cbcontext;
		this.methodParams = params;
		this.methodName = methodName;
		// Without this, Cordova does not route the recovery screen's result to this plugin's
		// onActivityResult.
		cordova.setActivityResultCallback(this);
	}

	/**
	 * Looks the saved method name up through getMethod and runs it again with the saved parameters
	 * and callback; an unknown name is only logged and reported, and the callback gets no answer.
	 */
	public void restartPluginOperation() {
		try {
			Method method = getMethod(methodName);
			execute(method, methodParams, callbackContext);
		} catch (NoSuchMethodException e) {
			logger.error("Something is really wrong here", e);
			reporter.reportException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both request codes are handled the same way; any other code gets only the base class
		// handling.
		switch (requestCode) {
		case GOOGLE_PLAY_REPAIRABLE_ERROR_REQUEST:
			// If the result code is Activity.RESULT_OK, try to connect again
			if (resultCode == Activity.RESULT_OK) {
				logger.debug("Error Resolved. Retrying  Operation " + methodName);
				restartPluginOperation();
			} else {
				logger.error("Google Play Services Unable to resolve connection Error");
				reporter.reportException(new GooglePlayServicesNotAvailableException(this.playServicesErrorCode));
				sendError(callbackContext, defaultCallbackErrorCode, GooglePlayServicesUtil.getErrorString(playServicesErrorCode));
			}
			break;
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			/*
			 * If the result code is Activity.RESULT_OK, try to connect again
			 */
			if (resultCode == Activity.RESULT_OK) {
				logger.debug("Error Resolved. Retrying  Operation " + methodName);
				restartPluginOperation();
			} else {
				logger.error("Google Play Services Unable to resolve connection Error");
				reporter.reportException(new GooglePlayServicesNotAvailableException(this.playServicesErrorCode));
				sendError(callbackContext, defaultCallbackErrorCode, GooglePlayServicesUtil.getErrorString(playServicesErrorCode));
			}
		}
	}
}
