package com.obvolix.voxlogger.loggers;

import android.app.Activity;

import com.obvolix.voxlogger.CheckPoint;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the logger plugins. Each of the six actions is handed the first argument object (null
 * when the page sends none) on the calling thread, so messages keep the page's order, and is
 * answered with success once it returns. Any other action is refused.
 */
public abstract class BaseObvolixLoggerPlugin extends CordovaPlugin {

    protected CheckPoint checkPoint;
    protected Activity cordovaActivity;

    public abstract void log(JSONObject params, CallbackContext cbContext);

    public abstract void info(JSONObject params, CallbackContext cbContext);

    public abstract void debug(JSONObject params, CallbackContext cbContext);

    public abstract void error(JSONObject params, CallbackContext cbContext);

    public abstract void setCheckPoint(JSONObject params, CallbackContext cbContext);

    public abstract void nextCheckPoint(JSONObject params, CallbackContext cbContext);

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        cordovaActivity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        JSONObject params = args.optJSONObject(0);
        if ("log".equals(action)) {
            log(params, callbackContext);
        } else if ("info".equals(action)) {
            info(params, callbackContext);
        } else if ("debug".equals(action)) {
            debug(params, callbackContext);
        } else if ("error".equals(action)) {
            error(params, callbackContext);
        } else if ("setCheckPoint".equals(action)) {
            setCheckPoint(params, callbackContext);
        } else if ("nextCheckPoint".equals(action)) {
            nextCheckPoint(params, callbackContext);
        } else {
            return false;
        }
        callbackContext.success();
        return true;
    }
}
