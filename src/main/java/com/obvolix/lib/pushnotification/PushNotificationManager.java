/*
 * Obtains a GCM registration ID, stores it in the session with the app version, and sends it to
 * the server once the user is authenticated. initialize returns the stored notification info when
 * an ID already exists. Otherwise it needs a network connection and Google Play services before it
 * registers. The intent service also calls setNotificationID when an ID arrives, and both routes
 * end in updateNotificationOnServer, which sends the ID only if the session marks it as not yet
 * sent.
 */
package com.obvolix.lib.pushnotification;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Bus;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.exceptions.GooglePlayServicesRepairableException;
import com.obvolix.lib.exceptions.NoNetworkConnection;
import com.obvolix.lib.exceptions.PushNotificationNotSupported;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.GooglePlayServiceHandler;
import com.obvolix.lib.util.Utils;


import javax.inject.Inject;

import org.json.JSONObject;

public class PushNotificationManager{
    private static final String TAG = PushNotificationManager.class.getCanonicalName();

    @Inject
    Utils utils;

    @Inject
    VoxSession voxSession;

    @Inject
    ExceptionReporter reporter;

    @Inject
    Bus bus;

    @Inject
    VoxRESTAPI voxRESTAPI;

    @Inject
    GooglePlayServiceHandler googlePlayServiceHandler;

    @Inject
    public PushNotificationManager() {
    }

    public JSONObject initialize(Activity activity, String gcmProjectID) throws Exception{
        // An existing ID short-circuits every check, so later calls need neither network nor Play
        // services.
        if (voxSession.getNotificationID() != null){
            return voxSession.getNotificationInfo();
        } else if (!utils.isNetworkAvailable()){
            throw new NoNetworkConnection();
        } else if (!checkPlayServices(activity)) {
            throw new PushNotificationNotSupported();
        }else {
            initializeGCM(gcmProjectID);
            return voxSession.getNotificationInfo();
        }
    }

    private void initializeGCM(String gcmProjectID) throws Exception{
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(VoxLib.getAppContext());
        // register blocks on network I/O, so initialize must not be called on the main thread.
        String regid = gcm.register(gcmProjectID);
        setNotificationID(regid, "gcm");
    }

    public void setNotificationID(String token, String notificationType) throws Exception{
        int appVersion = utils.getAppVersion(VoxLib.getAppContext());
        voxSession.setNotification(notificationType,token, appVersion);
        updateNotificationOnServer();
    }

    public boolean updateNotificationOnServer() throws Exception{
        boolean success = true;
        // If the ID was already sent, nothing is sent and the result is true; if the user is
        // unauthenticated, the result is false and the flag stays unset, so a later call sends it.
        if (!voxSession.isPushNotificationSetOnServer()){
            if (voxSession.isAuthenticated()){
                voxRESTAPI.updateNotificationId();
                // The flag is set only after the REST call returns; if that call throws, the flag
                // stays unset and the exception reaches the caller.
                voxSession.pushNotificationSetOnServer();
            } else {
                success = false;
            }
        }
        return success;
    }

    private boolean checkPlayServices(Activity activity) throws GooglePlayServicesRepairableException, PushNotificationNotSupported {
        try {
            // The cast requires the activity to be a FragmentActivity; any other Activity fails
            // here with ClassCastException.
            return googlePlayServiceHandler.checkPlayServices((FragmentActivity) activity);
        } catch (GooglePlayServicesNotAvailableException e){
            reporter.reportException(e);
            throw new PushNotificationNotSupported();
        }
    }
}
