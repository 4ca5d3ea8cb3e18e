package com.obvolix.lib.cordova.geolocation;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.cordova.ProgressReport;
import com.obvolix.lib.cordova.VoxCordovaPlugin;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Cordova plugin that checks and opens location settings and streams fixes to JavaScript through
 * one stored callbackContext. The same field also answers the settings-screen round trip, so a
 * tracking call and an enable call share it.
 */
public class VoxLocationTracker extends VoxCordovaPlugin {
    private static final String TAG = VoxLocationTracker.class.getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);

    // Location Listeners
    VoxLocationListener gpsListener;
    VoxLocationListener networkListener;
    // Current callbackContext for the plugin. this callbackcontext will be kept open
    protected CallbackContext callbackContext;
    // List of all the location update
    private ArrayList<Location> locationUpdates = new ArrayList<Location>();
    // Minimum update distance
    private static final long MIN_UPDATE_DISTANCE = 100;

    private static final String KEY_STOP_TRACKING = "stopTracking";
    private static final String KEY_HIGH_ACCURACY = "highAccuracy";
    private static final String KEY_MIN_DISTANCE = "minDistance";
    private static final String KEY_MIN_DURATION = "minDuration";
    private static final String KEY_PROVIDER_TYPE = "providerType";

    /**
     * Error codes sent to JavaScript. GPS_NOT_ENABLED is used when highAccuracy was requested and
     * PROVIDER_NOT_ENABLED otherwise.
     */
    protected static final int GPS_NOT_ENABLED = 0;
    protected static final int PROVIDER_NOT_ENABLED = 1;
    protected static final int POSITION_UNAVAILABLE = 2;
    protected static final int TIMEOUT = 3;


    /**
     * Request codes for the settings screen. onActivityResult maps them back to the highAccuracy
     * flag that was asked for.
     */
    private static final int GPS_SETTINGS_REQUEST = 1;
    private static final int NETWORK_SETTINGS_REQUEST = 2;

    @Inject
    LocationManager locationManager;

    // Counts resets (every stop and start); a registration waiting for the UI thread checks it
    private int resets;

    public VoxLocationTracker(){
    }

    /**
     * Reports whether the requested location provider is enabled.
     */
    public void isLocationProviderEnabled(JSONObject params, CallbackContext cbcontext) throws Exception {
        // getBoolean throws JSONException if highAccuracy is missing or not a boolean.
        boolean enableHighAccuracy = params.getBoolean(KEY_HIGH_ACCURACY);
        if (isLocationProviderEnabled(enableHighAccuracy)) {
            cbcontext.success();
        } else {
            cbcontext.error(enableHighAccuracy ? GPS_NOT_ENABLED : PROVIDER_NOT_ENABLED);
        }
    }

    public void enableLocationProvider(JSONObject params, CallbackContext cbcontext) throws Exception {
        boolean enableHighAccuracy = params.getBoolean(KEY_HIGH_ACCURACY);

        if (isLocationProviderEnabled(enableHighAccuracy)) {
            cbcontext.success();
        } else {
            // Kept so onLocationProviderUpdated can answer this same call after the settings
            // screen returns.
            callbackContext = cbcontext;
            // The same settings screen opens in both cases. Only the request code records which
            // provider has to be re-checked.
            cordova.startActivityForResult(this, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), enableHighAccuracy ? GPS_SETTINGS_REQUEST : NETWORK_SETTINGS_REQUEST);
        }
    }

    /**
     * Called when the position sharing is started.
     *
     * @param params    highAccuracy, minDistance and minDuration
     * @param cbcontext The callback id used when calling back into JavaScript.
     */
    public void startLocationTracking(JSONObject params, CallbackContext cbcontext) throws Exception {
        final boolean accuracy = params.getBoolean(KEY_HIGH_ACCURACY);
        final long minDistance = params.getLong(KEY_MIN_DISTANCE);
        final long minDuration = params.getLong(KEY_MIN_DURATION);


        // Listeners from an earlier start are removed first, so a repeated start never leaves
        // duplicate registrations. This also runs when the provider check below fails, which ends
        // any tracking already running.
        resetLocationListener();

        // Determine if the location provider is enabled or not.
        if (!isLocationProviderEnabled(accuracy)) {
            logger.error("Location Provider Not Enabled");
            if (accuracy) {
                sendError(cbcontext, GPS_NOT_ENABLED);
            } else {
                sendError(cbcontext, PROVIDER_NOT_ENABLED);
            }
            return;
        }

        // Initialize the class variables
        callbackContext = cbcontext;
        final int resetsAtStart = resets;
        // requestLocationUpdates without a Looper argument must be called on a thread that has
        // one, so registration runs on the UI thread.
        cordovaActivity.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (VoxLocationTracker.this) {
                    // Start the location tracker, unless it was reset since
                    if (resets == resetsAtStart) {
                        startLocationListener(accuracy, minDistance, minDuration);
                    }
                }
            }
        });
    }

    /**
     * Called when the location is stopped.
     *
     * @param params    unused
     * @param cbcontext The callback id used when calling back into JavaScript.
     */
    public void stopLocationTracking(JSONObject params, CallbackContext cbcontext) throws Exception {
        logger.info("Stopping Location Tracker");
        resetLocationListener();
        cbcontext.success();
    }

    public void getLastBestKnownLocation(JSONObject params, CallbackContext cbcontext) throws JSONException {
        boolean accuracy = params.getBoolean(KEY_HIGH_ACCURACY);
        Location net_loc = null;
        Location gps_loc = null;
        // If GPS is enabled and the current accuracy is set to high
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && accuracy) {
            gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // If Network provider is enabled
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // if there are both values use the latest one
        if (gps_loc != null && net_loc != null) {
            // getTime is UTC milliseconds. When both timestamps are equal, the network fix is
            // returned.
            if (gps_loc.getTime() > net_loc.getTime()) {
                JSONObject locJSON = returnLocationJSON(gps_loc);
                locJSON.put(KEY_PROVIDER_TYPE, LocationManager.GPS_PROVIDER);
                cbcontext.success(locJSON);
            } else {
                JSONObject locJSON = returnLocationJSON(net_loc);
                locJSON.put(KEY_PROVIDER_TYPE, LocationManager.NETWORK_PROVIDER);
                cbcontext.success(locJSON);
            }
        } else if (gps_loc != null) {
            JSONObject locJSON = returnLocationJSON(gps_loc);
            locJSON.put(KEY_PROVIDER_TYPE, LocationManager.GPS_PROVIDER);
            cbcontext.success(locJSON);
        } else if (net_loc != null) {
            JSONObject locJSON = returnLocationJSON(net_loc);
            locJSON.put(KEY_PROVIDER_TYPE, LocationManager.NETWORK_PROVIDER);
            cbcontext.success(locJSON);
        } else {
            cbcontext.error(POSITION_UNAVAILABLE);
        }
    }

    /**
     * Builds the JSON shape sent to JavaScript. JSONObject.put with a null value removes the key,
     * so altitude and heading are absent rather than null. Heading needs both bearing and speed.
     * Velocity is getSpeed, which is 0.0 when there is no speed.
     */
    public JSONObject returnLocationJSON(Location loc) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("latitude", loc.getLatitude());
        json.put("longitude", loc.getLongitude());
        json.put("altitude", (loc.hasAltitude() ? loc.getAltitude() : null));
        json.put("accuracy", loc.getAccuracy());
        json.put("heading", (loc.hasBearing() ? (loc.hasSpeed() ? loc.getBearing() : null) : null));
        json.put("velocity", loc.getSpeed());
        json.put("timestamp", loc.getTime());

        return json;
    }

    /*
     * Location Listener
     */
    protected synchronized void resetLocationListener() {
        // Nulling each field makes a second call a no-op. Listeners that were never started are
        // skipped; a start still waiting for the UI thread sees the count change and starts none.
        resets++;
        if (this.networkListener != null) {
            locationManager.removeUpdates(networkListener);
            this.networkListener = null;
        }
        if (this.gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            this.gpsListener = null;
        }
    }

    /**
     * type is the provider name and is copied into providerType. Conversion failures are logged
     * and reported but not rethrown, so one bad fix does not end the stream.
     */
    public void onLocationUpdate(String type, Location location) {
        try {
            JSONObject locJSON = returnLocationJSON(location);
            locJSON.put(KEY_PROVIDER_TYPE, type);

            logger.info("Location Update: "+locJSON.toString());
            ProgressReport.sendProgressReport(callbackContext, locJSON);
        } catch (Exception e) {
            logger.error("", e);
            reporter.reportException(e, "error while converting to json "+location.toString());
        }
    }

    /**
     * Start requesting location updates from the enabled providers.
     *
     * @param accuracy    whether the GPS provider should be used as well
     * @param minDistance minimum distance between updates
     * @param minDuration minimum time between updates
     */
    private void startLocationListener(boolean accuracy, long minDistance, long minDuration) {
        // The network listener is added whenever that provider is on, even with highAccuracy. GPS
        // is added only with highAccuracy, and both listeners report through the same callback.
        // minDuration is in milliseconds and minDistance in metres, as requestLocationUpdates
        // takes them.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            networkListener = new VoxLocationListener(this, LocationManager.NETWORK_PROVIDER);
            logger.info("Starting Network Location Listener");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minDuration, minDistance, networkListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && accuracy) {
            gpsListener = new VoxLocationListener(this, LocationManager.GPS_PROVIDER);
            logger.info("Starting GPS Location Listener");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minDuration, minDistance, gpsListener);
        }
    }

    /*
     * Helper Functions
     */

    /**
     * Determine if the location provider is enabled or not.
     *
     * @param enableHighAccuracy should we enable the gps?
     * @return a boolean indicating whether the location provider is enabled or not.
     */
    protected boolean isLocationProviderEnabled(boolean enableHighAccuracy) {
        // Only one provider decides the result: GPS for high accuracy, network otherwise.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return enableHighAccuracy ? gps_enabled : network_enabled;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used. The provider state is read again because the settings screen
        // does not report what changed.
        switch (requestCode) {
            case GPS_SETTINGS_REQUEST:
                onLocationProviderUpdated(true);
                break;

            case NETWORK_SETTINGS_REQUEST:
                onLocationProviderUpdated(false);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Answers the callbackContext stored by enableLocationProvider.
     */
    public void onLocationProviderUpdated(boolean accuracy) {
        // Determine if the location provider is enabled or not.
        if (isLocationProviderEnabled(accuracy)) {
            callbackContext.success();
        } else {
            logger.error("Location Provider Not Enabled");
            if (accuracy) {
                sendError(callbackContext, GPS_NOT_ENABLED);
            } else {
                sendError(callbackContext, PROVIDER_NOT_ENABLED);
            }
        }
    }
}
