/*
 * Gives the web view read and write access to Android SharedPreferences stores and pushes native
 * changes back to it. Each call names a store and an action (get, getList, set, setList or
 * syncAll); execute runs it on Cordova's thread pool and answers through the callback. Values
 * travel as strings tagged with a type, and setValue and getValue convert them to and from typed
 * preference entries. The change listener turns each change to a watched store into an
 * updateDataStore JavaScript call. set and setList take the listener off while they commit, so the
 * web view's own writes are not sent back to it.
 */
package com.obvolix.lib.cordova;

import android.content.Context;
import android.content.SharedPreferences;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.Utils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class DataStore extends VoxCordovaPlugin implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = DataStore.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

	/**
	 * Each watched store keeps its own name under this key, so the change listener can say which
	 * store changed. It is an ordinary entry, so syncAll returns it too.
	 */
	private static final String KEY_PREFERENCE_NAME = "preference_name@@";
	private static final int PREFERENCE_NOT_FOUND = 1;
	private static final String KEY_STORE = "store";
	private static final String KEY_STRING = "string";
	private static final String KEY_INT = "int";
	private static final String KEY_FLOAT = "float";
	private static final String KEY_LONG = "long";
	private static final String KEY_BOOLEAN = "boolean";
	private static final String KEY_OBJECT_KEY = "key";
	private static final String KEY_OBJECT_TYPE = "type";
	private static final String KEY_OBJECT_VALUE = "value";
	private static final String KEY_OBJECTS = "objects";
	private static final String UPDATE_DATA_STORE = "updateDataStore";

	/**
	 * Only these stores are watched from construction on.
	 */
	private static final String[] preferenceList = new String[] { "voxsession" };

	@Inject
	Utils utils;

	/**
	 * The name is written before the listener is registered, so that write is never reported to
	 * the web view.
	 */
	public DataStore() {
		super();
		for (String prefname : preferenceList) {
			SharedPreferences pref = getPreference(prefname);
			if (pref != null) {
				pref.edit().putString(KEY_PREFERENCE_NAME, prefname).commit();
				pref.registerOnSharedPreferenceChangeListener(this);
			}
		}
	}
	
	/**
	 * Returns true as soon as the job is queued; the real answer reaches JavaScript later, from a
	 * pool thread, through the callback. args[0] must be a JSON object, otherwise the call fails
	 * at once and returns false.
	 */
	@Override
	public boolean execute(final String action, JSONArray args,
			final CallbackContext callbackContext) {

		boolean started = false;
		try {
			final JSONObject params = args.getJSONObject(0);
			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						executeAction(action, params, callbackContext);
					} catch (Exception e) {
						String err = "Error while exceuting plugin: "
								+ DataStore.this.getClass().getName() + " :"
								+ action;
						logger.error(err, e);
						reporter.reportException(e, err);
						callbackContext.error(err);
					}
				}
			});
			started = true;
		} catch (JSONException ex) {
			String error = "Unable to call plugin DataStore";
			logger.error(error);
			callbackContext.error(error);
			reporter.reportException(ex);
		} catch (Exception ex) {
			String error = "Unable to call plugin DataStore";
			logger.error(error);
			callbackContext.error(error);
			reporter.reportException(ex);
		}
		return started;
	}

	/**
	 * Builds {key, value, type}; for a missing key the value is the type's default, e.g. type
	 * "int" gives -1. A missing string gives null, which JSONObject.put drops, so no value field
	 * is sent.
	 */
	private JSONObject get(SharedPreferences preference, String key, String type)
			throws JSONException {
		Object value = getValue(preference, key, type);

		JSONObject result = new JSONObject();
		result.put(KEY_OBJECT_KEY, key);
		result.put(KEY_OBJECT_VALUE, value);
		result.put(KEY_OBJECT_TYPE, type);
		return result;
	}

	/**
	 * Each element must carry key and type; results keep the request's order.
	 */
	private JSONArray getList(SharedPreferences preference, JSONArray objectArr)
			throws JSONException {
		JSONArray results = new JSONArray();
		for (int i = 0; i < objectArr.length(); i++) {
			JSONObject object = objectArr.getJSONObject(i);
			String key = object.getString(KEY_OBJECT_KEY);
			String type = object.getString(KEY_OBJECT_TYPE);
			results.put(this.get(preference, key, type));
		}
		return results;
	}

	private void set(SharedPreferences preference, String type, String key,
			String value) throws JSONException {
		SharedPreferences.Editor editor = preference.edit();

		setValue(editor, type, key, value);

		// changes made from the web view are not echoed back to it; a value that fails to parse
		// never gets here, so the listener stays
		preference.unregisterOnSharedPreferenceChangeListener(this);
		editor.commit();
		preference.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * All entries go into one editor and one commit. If a value fails to parse, setValue throws
	 * before the commit, so nothing from the list is written: for [{"int","5"}, {"int","x"}]
	 * neither key changes.
	 */
	private void setList(SharedPreferences preference, JSONArray objectArr)
			throws JSONException {
		SharedPreferences.Editor editor = preference.edit();

		for (int i = 0; i < objectArr.length(); i++) {
			JSONObject object = objectArr.getJSONObject(i);
			String key = object.getString(KEY_OBJECT_KEY);
			String type = object.getString(KEY_OBJECT_TYPE);
			String value = object.getString(KEY_OBJECT_VALUE);
			setValue(editor, type, key, value);
		}

		preference.unregisterOnSharedPreferenceChangeListener(this);
		editor.commit();
		preference.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Copies every entry as it is stored, including the store-name entry that the constructor
	 * wrote.
	 */
	private JSONObject getAll(SharedPreferences preference)
			throws JSONException {
		JSONObject results = new JSONObject();
		Map<String, ?> keys = preference.getAll();

		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			results.put(key, value);
		}
		return results;
	}

	public void executeAction(String action, JSONObject params,
			CallbackContext cbcontext) throws JSONException {
		// A missing store field throws JSONException; the runnable in execute catches it and fails
		// the callback.
		String store = params.getString(KEY_STORE);

		SharedPreferences preference = getPreference(store);
		if (preference == null) {
			sendError(cbcontext, PREFERENCE_NOT_FOUND);
		} else {
			// optString gives an empty string when key or type is absent, so getList, setList and
			// syncAll still work without them.
			String key = params.optString(KEY_OBJECT_KEY);
			String type = params.optString(KEY_OBJECT_TYPE);

			if (action.equals("get")) {

				JSONObject result = get(preference, key, type);
				cbcontext.success(result);

			}else if (action.equals("getList")) {


				cbcontext.success(getList(preference, params.getJSONArray(KEY_OBJECTS)));

			} else if (action.equals("set")) {

				// An absent value becomes null, which setValue turns into removal of the key.
				String value = params.optString(KEY_OBJECT_VALUE,null);
				set(preference, type, key, value);
				cbcontext.success();

			} else if (action.equals("setList")) {
				logger.info("Set List is called " + params.toString());
				setList(preference, params.getJSONArray(KEY_OBJECTS));
				cbcontext.success();

			} else if (action.equals("syncAll")) {

				cbcontext.success(getAll(preference));

			} else {
				cbcontext.error(UNKNOWN_ERROR);
			}

		}

	}

	// ////private methods

	private SharedPreferences getPreference(String name) {
		// Returns null only for a null name; any other name gives a store, which is created when
		// it is first committed.
		return name != null ? VoxLib.getAppContext().getSharedPreferences(name,
				Context.MODE_PRIVATE) : null;
	}

	/**
	 * Defaults are null, -1, -1, -1 and false. Any type not matched, such as "double", is read as
	 * a boolean. A key stored under a different type than the one asked for makes the Android
	 * getter throw ClassCastException.
	 */
	private Object getValue(SharedPreferences pref, String key, String type) {
		return type.equals(KEY_STRING) ? pref.getString(key, null) : type
				.equals(KEY_INT) ? pref.getInt(key, -1) : type
				.equals(KEY_FLOAT) ? pref.getFloat(key, -1) : type
				.equals(KEY_LONG) ? pref.getLong(key, -1) : pref.getBoolean(
				key, false);

	}

	/**
	 * A null value removes the key whatever the type. A boolean is true only for "true" in any
	 * case, so "TRUE" gives true and "yes" gives false. Numbers that fail to parse throw
	 * NumberFormatException.
	 */
	private void setValue(SharedPreferences.Editor editor, String type, String key, String value) {
		if(value == null){
			editor.remove(key);
		}else if (type.equals(KEY_STRING)) {
			editor.putString(key, value);
		} else if (type.equals(KEY_INT)) {
			editor.putInt(key, Integer.parseInt(value));
		} else if (type.equals(KEY_FLOAT)) {
			editor.putFloat(key, Float.parseFloat(value));
		} else if (type.equals(KEY_LONG)) {
			editor.putLong(key, Long.parseLong(value));
		} else {
			editor.putBoolean(key, value.toLowerCase().equals("true"));
		}
		
		logger.info("key "+key+" is set to "+value);
	}

	/**
	 * Maps a stored value back to the type tags used by getValue; null and any other class map to
	 * "boolean".
	 */
	private String getType(Object value) {
		return value instanceof String ? KEY_STRING
				: value instanceof Integer ? KEY_INT
						: value instanceof Float ? KEY_FLOAT : value instanceof Long ? KEY_LONG
								: KEY_BOOLEAN;
	}

	// //
	// MARK:Overriding Methods
	// ////////////////////////////////////////////////////////

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preference,
			String key) {
		// Stores not named by the constructor have no stored name, so prefName is null and
		// JSONObject.put leaves the store field out.
		String prefName = preference.getString(KEY_PREFERENCE_NAME, null);
		logger.info("Change Preference Called. Name: " + prefName + " key:"
				+ key);
		Map<String, ?> prefs = preference.getAll();
		// After a removal the value is null, so getType reports "boolean" and the value field is
		// left out.
		Object value = prefs.get(key);
		String type = getType(value);
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_STORE, prefName);
			result.put(KEY_OBJECT_KEY, key);
			result.put(KEY_OBJECT_VALUE, value);
			result.put(KEY_OBJECT_TYPE, type);

			// Wraps the change in an updateDataStore call that is run inside the web view.
			String stmt = utils.createJSFunctionCall(UPDATE_DATA_STORE,
					result.toString());
			webView.sendJavascript(stmt);
		} catch (JSONException e) {
			String error = "Error while trying to update data store: "
					+ prefName + " key: " + key + " value: " + value.toString();
			logger.error(error, e);
			reporter.reportException(e, error);
		}
	}
}
