/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), because no registry serves that
 * library. It holds the members the app calls: each keeps what it is given, readable through the
 * public fields, and logs it.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());
    public static volatile String userIdentifier;
    public static volatile String userName;

    public static void log(String message) {
        logs.add(message);
        Log.i(TAG, "log: " + message);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.e(TAG, "exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i(TAG, "user name: " + name);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }
}
