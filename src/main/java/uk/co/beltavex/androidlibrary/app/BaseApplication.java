/*
 * Application base that records at startup whether the package is debuggable, exposes that through
 * static accessors, and caches the UI window mode read from SecurePreferences. onCreate runs the
 * onAppStart hook before reading the window mode, and calls onDebugStart only on debuggable
 * builds. initTracker builds an analytics tracker and hands it to AppHelpers.
 */
package uk.co.beltavex.androidlibrary.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.simonvt.menudrawer.AppHelpers;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public class BaseApplication extends Application {

    private Tracker tracker = null;

    private static boolean debugMode = false;

    public static String appName;

    /**
     * Index 0 backs isDebugBuild and index 1 backs isTestBuild; onCreate fills both from the
     * debuggable bit.
     */
    private static boolean flags[] = new boolean[2];

    private static String windowModes[] = new String[2];

    public static boolean isDebugBuild() {
        return flags[0];
    }

    public static boolean isTestBuild() {
        return flags[1];
    }

    public static void setDebugBuild(boolean debugBuild){
        flags[0] = debugBuild;
    }

    /**
     * Falls back to WINDOW_DEFAULT when read before onCreate has stored a value.
     */
    public static String getWindowMode(){
        return windowModes[0] != null ? windowModes[0] : "WINDOW_DEFAULT";
    }


    @Override public void onCreate() {
        super.onCreate();

        flags[0] = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        flags[1] = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        onAppStart();

        windowModes[0] = SecurePreferences.getInstance().getStringWithDefault("UI_WINDOW_MODE", "WINDOW_DEFAULT");

        if(isDebugBuild())
          onDebugStart();
    }

    public void onAppStart(){
        // overide me
    }

    public void onDebugStart(){
        // overide me
    }

    /**
     * Looks up ANALYTICS_KEY in SecurePreferences, with key as the default value.
     */
    public final void initTracker(String key) {

        tracker = GoogleAnalytics.getInstance(this).newTracker(SecurePreferences.getInstance().getDecryptedWithDefault("ANALYTICS_KEY", key));

        AppHelpers.setTracker(tracker);
    }
}
