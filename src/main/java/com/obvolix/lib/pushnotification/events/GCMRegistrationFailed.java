/*
 * Event object with no data; only its type carries meaning to whoever receives it.
 */
package com.obvolix.lib.pushnotification.events;

public class GCMRegistrationFailed {
    private static final String TAG = GCMRegistrationFailed.class.getCanonicalName();

    public GCMRegistrationFailed() {
    }
}
