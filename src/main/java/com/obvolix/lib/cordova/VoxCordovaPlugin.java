/*
 * Base class for Cordova plugins that routes each JavaScript action to a public method of the
 * concrete subclass with the same name, taking a JSONObject and a CallbackContext. execute records
 * the activity, hands the work to Cordova's thread pool and returns true at once, so results reach
 * JavaScript only through the callback context. Lookup and argument failures answer with the
 * numeric UNKNOWN_ERROR. Failures inside the action answer with a text message. sendError gives
 * subclasses a structured form that carries both a code and a message.
 */
package com.obvolix.lib.cordova;

import android.support.v4.app.FragmentActivity;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.ExceptionReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public abstract class VoxCordovaPlugin extends CordovaPlugin {
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	private static final String TAG = VoxCordovaPlugin.class.getCanonicalName();
	protected static final int UNKNOWN_ERROR = 100001;
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
	@Inject
	protected ExceptionReporter reporter;
	/**
	 * Set on every execute call. getString relies on it, so it is null until the first action has
	 * arrived.
	 */
	protected FragmentActivity cordovaActivity;

	public VoxCordovaPlugin() {
        VoxLib.inject(this);
    }
	
	@Override
	public boolean execute(final String action, final JSONArray args,
			final CallbackContext callbackContext) {
		cordovaActivity = (FragmentActivity) cordova.getActivity();
		logger.info("Reaching Plugin " + action + " " + args.toString());
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Method method = getMethod(action);
					JSONObject params = null;
					// Only the first array element is used. With an empty array the action method
					// receives null params.
					if(args.length() > 0) {
						params = args.getJSONObject(0);
					}
					execute(method, params, callbackContext);
				} catch (NoSuchMethodException e) {
					String message = "Unable to find action " + action + " in plugin: " + VoxCordovaPlugin.this.getClass().getName();
					logger.error(message, e);
					reporter.reportException(e, message);
					callbackContext.error(UNKNOWN_ERROR);
				} catch (JSONException e){
					String message = "Unable to parse incoming arguments";
					logger.error(message, e);
					reporter.reportException(e, message);
					callbackContext.error(UNKNOWN_ERROR);
				} catch (Exception e){
					logger.error("Error while executing plugin " + VoxCordovaPlugin.class.getCanonicalName());
					callbackContext.error(UNKNOWN_ERROR);
					reporter.reportException(e);
				}
			}
		});

		return true;
	}
	
	/**
	 * Invokes the action on this instance. Exceptions thrown by the action arrive wrapped in
	 * InvocationTargetException and produce an error message naming the plugin class and method.
	 */
	protected void execute(Method method, JSONObject params, CallbackContext callbackContext) {
		try {
			method.invoke(this, params, callbackContext);
		} catch (IllegalAccessException e) {
			String errorMsg = "Error while exceuting plugin: "+getClass().getName()+" :"+method.getName();
			logger.error("IllegalAccessException while calling the Native method ", e);
			reporter.reportException(e);
			callbackContext.error(errorMsg);
		} catch (InvocationTargetException e) {
			String errorMsg = "Error while exceuting plugin: "+getClass().getName()+" :"+method.getName();
			logger.error("InvocationTargetException while calling the Native method ",e);
			reporter.reportException(e);
			callbackContext.error(errorMsg);
		} catch (Exception e) {
			String errorMsg = "Error while exceuting plugin: "+getClass().getName()+" :"+method.getName();
			logger.error(e.getMessage() + "  " + errorMsg, e);
			reporter.reportException(e, errorMsg);
			callbackContext.error(errorMsg);
		}
	}

	protected Method getMethod(String methodName) throws NoSuchMethodException {
		// Class.getMethod finds only public methods, including inherited ones, so an action must
		// be public and take exactly a JSONObject and a CallbackContext.
		return this.getClass().getMethod(methodName, JSONObject.class, CallbackContext.class);
	}

	protected String getString(int resid) {
		return cordovaActivity.getString(resid);
	}
	
	public void sendError(CallbackContext ctx, int errCode) {
		sendError(ctx, errCode, "");
	}
	
	/**
	 * sendError(ctx, 5) sends an object such as {"code":5,"message":""}. If building that object
	 * fails, the bare code is sent instead and the exception is reported.
	 */
	public void sendError(CallbackContext ctx, int errCode, String errMsg) {
		try {
			JSONObject json = new JSONObject();
			json.put(KEY_CODE, errCode);
			json.put(KEY_MESSAGE, errMsg);
			ctx.error(json);
		} catch (JSONException e) {
			// This should never happen
			ctx.error(errCode);
			reporter.reportException(e);
		} catch(Exception e) {
			ctx.error(errCode);
			reporter.reportException(e);
		}
	}
}
