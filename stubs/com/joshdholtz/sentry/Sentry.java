/*
 * Stand-in for the Sentry Android client (com.joshdholtz.sentry.Sentry), because no registry
 * serves that library. It holds the members the app calls: each keeps what it is given, readable
 * through the public fields, and logs it.
 */
package com.joshdholtz.sentry;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sentry {
    private static final String TAG = "Sentry";

    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    /** Each captured message, prefixed with its level, e.g. "ERROR: message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void captureException(Throwable throwable) {
        exceptions.add(throwable);
        Log.e(TAG, "exception", throwable);
    }

    public static void captureMessage(String message, SentryEventBuilder.SentryEventLevel level) {
        messages.add(level + ": " + message);
        Log.i(TAG, level + ": " + message);
    }

    public static class SentryEventBuilder {
        public enum SentryEventLevel {
            ERROR
        }
    }
}
