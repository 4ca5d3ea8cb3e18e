package com.obvolix.lib.exceptions;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Thrown when the connection to Google Play Services failed. The failure code is
 * available from getErrorCode().
 */
public class GooglePlayServicesRepairableException extends Exception {
    private static final String TAG = GooglePlayServicesRepairableException.class.getCanonicalName();
    private int errorCode;

    public GooglePlayServicesRepairableException(int errorCode) {
        // The readable text is only for the message; the raw code is kept separately so callers
        // can act on it.
        super("Connection to Google Play Services Failed: " + GooglePlayServicesUtil.getErrorString(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
