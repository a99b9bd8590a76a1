// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: the crash reporting
// service is not rebuilt; the user details and keys go nowhere and log lines go to android.util.Log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setString(String key, String value) {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
