// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: the crash reporting
// service is not rebuilt; the user details and keys are kept in memory and log lines go to
// android.util.Log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> values = new HashMap<String, String>();

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    private Crashlytics() {
    }

    public static synchronized void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized void setString(String key, String value) {
        values.put(key, value);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
