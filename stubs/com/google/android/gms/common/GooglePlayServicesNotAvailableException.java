// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, because no package
// registry serves the Play services library.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + GooglePlayServicesUtil.getErrorString(errorCode));
    }
}
