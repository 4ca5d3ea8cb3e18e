/*
 * Extends Cordova's device plugin to answer a single action with a JSON summary of the device. The
 * summary combines the base class's identifiers, telephony details from the injected
 * TelephonyManager and the screen size from the injected utilities. The helper methods turn
 * telephony constants into readable labels, and getModel overrides the base version so the
 * manufacturer is not repeated.
 */
package com.obvolix.lib.cordova;

import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.device.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class VoxDevicePlugin extends Device{
	private static final String TAG = VoxDevicePlugin.class.getCanonicalName();
	private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

	/*
	 * Make sure that the below three fields should be only injected here.
	 */
	@Inject TelephonyManager telephonyManager;
	@Inject Utils utils;
	@Inject ExceptionReporter exceptionReporter;

	public VoxDevicePlugin() {
		VoxLib.inject(this);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean status = true;
		if (action.equals("getDeviceInfo")) {
			JSONObject obj = new JSONObject();
			obj.put("uuid", Device.uuid);
			obj.put("version", this.getOSVersion());
			obj.put("platform", this.getPlatform());
			obj.put("product", this.getProductName());
			obj.put("model", this.getModel());
			obj.put("operator", getOperatorName());
			obj.put("operator_code",telephonyManager.getSimOperator());
			obj.put("network_type", getNetworkType());
			obj.put("phone_type", getPhoneType());
			obj.put("mobile_number", telephonyManager.getLine1Number());
			obj.put("sim_country", telephonyManager.getSimCountryIso());
			obj.put("network_country", telephonyManager.getNetworkCountryIso());
			Point size = utils.getScreenSize();
			obj.put("screen_height", size.y);
			obj.put("screen_width", size.x);
			logger.info("Device Info " + obj.toString());
			callbackContext.success(obj);
		} else {
			// Any other action returns false, which Cordova treats as an action this plugin does
			// not handle; no callback is sent.
			status = false;
		}
		return status;
	}

	/*
	 * Finds the network type (GPRS, UMTS, LTE, etc.) by matching the
	 * TelephonyManager NETWORK_TYPE_* constants against the current value.
	 */
	public String getNetworkType() {
		String result = null;
		int connectionType = telephonyManager.getNetworkType();
		// Scans the declared fields and reads each NETWORK_TYPE_ constant statically. The first
		// one equal to the current type wins, and null is returned when none matches.
		Field[] fields = TelephonyManager.class.getDeclaredFields();
		for (Field f : fields) {
			try {
				if (f.getName().startsWith("NETWORK_TYPE_")) {
					int value = f.getInt(null);
					if (value == connectionType) {
						// Only the third underscore-separated part is kept. NETWORK_TYPE_LTE
						// yields "LTE" before title-casing, and a longer name keeps just the first
						// part of its suffix.
						result = utils.toTitleCase(f.getName().split("_")[2]);
						break;
					}
				}
			} catch (Exception e) {
				// A failure on one field is reported, and the scan continues with the next field.
				exceptionReporter.reportException(e);
				logger.error("Exception while getting network type", e);
			}
		}
		return result;
	}

	public String getPhoneType() {
		String result = null;
		switch (telephonyManager.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_GSM:
			result = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			result = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			result = "SIP";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			result = "None";
			break;
		// Any phone type not listed yields null, and JSONObject.put with a null value leaves that
		// key out of the device info.
		default:
			result = null;
			break;
		}
		return result;
	}
	@Override
	public String getModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive. With manufacturer "Maker", model "Maker M1" is title-cased
		// as it is, while model "M1" becomes "Maker M1" by prefixing.
		if(model.startsWith(manufacturer)) {
			return utils.toTitleCase(model);
		} else {
			return utils.toTitleCase(manufacturer + " " + model);
		}
	}
	
	/*
	 * Distinguishes the CDMA and GSM variants of the Reliance and Virgin
	 * operators by appending the phone type to the operator name.
	 */
	public String getOperatorName() {
		boolean isCDMA = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
		String operatorName = telephonyManager.getSimOperatorName();
		// Exact, case-sensitive match on the two listed names. For those, a CDMA phone gets "
		// CDMA" appended and every other phone type gets " GSM".
		if(operatorName.equals("Reliance") || operatorName.equals("Virgin")) {
			if(isCDMA) {
				operatorName += " CDMA";
			} else {
				operatorName += " GSM";
			}
		}
		return operatorName;
	}
}
