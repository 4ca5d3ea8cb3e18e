/*
 * Event object that carries a single registration ID string, stored exactly as given in the public
 * gcmRegID field.
 */
package com.obvolix.lib.pushnotification.events;

public class GCMRegistrationComplete {
    private static final String TAG = GCMRegistrationComplete.class.getCanonicalName();

    public String gcmRegID;

    public GCMRegistrationComplete(String regid) {
        gcmRegID = regid;
    }
}
