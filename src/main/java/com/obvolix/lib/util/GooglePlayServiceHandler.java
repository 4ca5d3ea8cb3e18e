package com.obvolix.lib.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvolix.lib.exceptions.GooglePlayServicesRepairableException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.LoggerFactory;

@Singleton
public class GooglePlayServiceHandler {

    private static final String TAG = GooglePlayServiceHandler.class
            .getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
    private static final int GOOGLE_PLAY_SERVICES_REQUEST = 1;

    @Inject
    public GooglePlayServiceHandler() {

    }

    /**
     * Never returns false: it returns true only when services are available and throws otherwise.
     */
    public boolean checkPlayServices(FragmentActivity activity)
            throws GooglePlayServicesRepairableException,
            GooglePlayServicesNotAvailableException {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            String error = GooglePlayServicesUtil.getErrorString(resultCode);
            logger.error("Google Play Services Error: " + error);

            // SERVICE_INVALID is treated as not repairable even when the platform calls it user
            // recoverable.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
                    && resultCode != ConnectionResult.SERVICE_INVALID) {
                throw new GooglePlayServicesRepairableException(
                        resultCode);
            }
            throw new GooglePlayServicesNotAvailableException(resultCode);

        }
        return true;
    }

    /**
     * Show a dialog returned by Google Play services for the connection error
     * code
     *
     * @param activity     An activity's context.
     * @param requestCode  A request code to send back to the activity
     * @param errorCode    The Google Play services error code
     */

    public void showErrorDialog(FragmentActivity activity, int requestCode,
                                int errorCode) {
        // The platform returns null for codes it has no dialog for, and then nothing is shown.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                activity, requestCode);
        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            try {
                // Showing after the activity has saved its state throws IllegalStateException. It
                // is logged and the dialog is dropped.
                errorFragment.show(activity.getSupportFragmentManager(), TAG);
            } catch (IllegalStateException ex) {
                logger.error("Called after activity is stopped.", ex);
            }
        }
    }

    /* Helper class to be passed as fragment for error dialog box */
    public static class ErrorDialogFragment extends DialogFragment {

        // Holds the error dialog
        private Dialog mDialog = null;

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the dialog given to setDialog before show was called.
            return mDialog;
        }

    }

}
