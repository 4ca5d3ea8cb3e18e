/*
 * Sends progress updates for long plugin operations to a JavaScript callback that stays open. The
 * numeric overloads build a JSON object with total, completed, counts, a message and an optional
 * result. The map overload converts a map to JSON, and all paths end in the overloads that send a
 * kept OK result. JSON and other errors are logged and swallowed, so callers never see a failed
 * report.
 */
package com.obvolix.lib.cordova;

import ch.qos.logback.classic.Logger;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class ProgressReport {
	private static final String KEY_TOTAL = "total";
	private static final String KEY_COMPLETED = "completed";
	private static final String KEY_UPDATE_COUNT = "updateCount";
	private static final String KEY_FAILED_COUNT = "failedCount";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_RESULT = "result";
	private static Logger logger = (Logger) LoggerFactory.getLogger(ProgressReport.class.getCanonicalName());

	/**
	 * completed is true only when updateCount equals total, whatever failedCount is: 10 of 10
	 * gives true, 9 of 10 gives false.
	 */
	public static void sendProgressReport(CallbackContext callbackContext, int total, int updateCount,
			int failedCount, String message) {
		try {

			JSONObject progressResult = createJSONObject(new String[] { KEY_TOTAL, KEY_COMPLETED, KEY_UPDATE_COUNT,
					KEY_FAILED_COUNT, KEY_MESSAGE },
					new Object[] { total, updateCount == total, updateCount, failedCount, message });
			sendProgressReport(callbackContext, progressResult);

		} catch (JSONException ex) {
			logger.error("JSONException while sending progress result", ex);
		} catch (Exception ex) {
			logger.error("Exception while sending progress result", ex);
		}
	}

	/**
	 * A null result goes to the overload without a result, so no result field is sent.
	 */
	public static void sendProgressReport(CallbackContext callbackContext, int total, int updateCount, int failedCount,
			String message, Object result) {
		if (result == null) {
			sendProgressReport(callbackContext, total, updateCount, failedCount, message);
			return;
		} else {
			try {
				JSONObject progressReport = createJSONObject(
						new String[] { KEY_TOTAL, KEY_COMPLETED, KEY_UPDATE_COUNT, KEY_FAILED_COUNT, KEY_MESSAGE,
								KEY_RESULT },
						new Object[] { total, updateCount == total, updateCount, failedCount, message,
								result });

				sendProgressReport(callbackContext, progressReport);
			} catch (JSONException ex) {
				logger.error("JSONException while sending progress report.", ex);
			}
		}

	}

	public static void sendProgressReport(CallbackContext callbackContext, JSONObject progressResult) {
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, progressResult);
		// Keeping the callback lets further progress results reach the same JavaScript callback;
		// without it Cordova would drop the callback after this message.
		pluginResult.setKeepCallback(true);
		callbackContext.sendPluginResult(pluginResult);
	}

	public static void sendProgressReport(CallbackContext callbackContext, String progressResult) {
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, progressResult);
		pluginResult.setKeepCallback(true);
		callbackContext.sendPluginResult(pluginResult);
	}

	public static void sendProgressReport(CallbackContext callbackContext, Map<?, ?> keyValueMap) {
		try {
			sendProgressReport(callbackContext, new JSONObject(keyValueMap));
		} catch (Exception ex) {
			logger.error("Exception while sending progress result", ex);
		}
	}

	/**
	 * Returns null when the arrays differ in length; every caller in this class passes arrays of
	 * matching size.
	 */
	private static JSONObject createJSONObject(String[] keys, Object[] values) throws JSONException {
		if (keys.length != values.length)
			return null;
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			jsonObject.put(keys[i], values[i]);
		}

		return jsonObject;
	}

}
