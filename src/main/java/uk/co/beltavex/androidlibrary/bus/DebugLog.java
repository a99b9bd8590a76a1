/*
 * Writes debug-level Android log lines only when BaseApplication reports a test build, naming each
 * line after the object that logged it. Callers share one eagerly created instance from
 * getInstance, and a fixed list of names can be muted.
 */
package uk.co.beltavex.androidlibrary.bus;

import android.content.Context;
import android.util.Log;

import uk.co.beltavex.androidlibrary.app.BaseApplication;

/** Helper class to wrap the android Log debug class.
 */
public final class DebugLog {
    private static DebugLog instance = new DebugLog();
    private boolean loggingEnabled = true;

    /**
     * Matched against the computed title, not the tag, so muting works per logging class name.
     */
    private String[] ignoredTags = {
            "uk.co.beltavex.androidlibrary.generation.theme.theme"
    };

    private boolean isIgnored(String tag) {
        boolean result = false;
        for (String ignoredTag : ignoredTags) {
            if (ignoredTag.compareTo(tag) == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static DebugLog getInstance() {
        return instance;
    }

    /**
     * The title comes from parent: a Class gives its own name, a String is used as given, any
     * other object gives its runtime class name, and null stays "UNKNOWN----". The Android tag is
     * title + "::" + tag, and null or empty details log nothing.
     */
    public final void log(Object parent, String tag, String details) {
        if (BaseApplication.isTestBuild() && loggingEnabled) {
            String title = "UNKNOWN----";
            // Class is tested first so that passing Foo.class logs as Foo and not as
            // java.lang.Class.
            if (parent != null && parent instanceof Class) {
                title = ((Class)parent).getName();
            } else if (parent != null && parent instanceof String) {
                title = (String)parent;
            } else if (parent != null && parent instanceof Context) {
                title = ((Context)parent).getClass().getName();
            } else if (parent != null && parent instanceof Object) {
                title = parent.getClass().getName();
            }

            if (!isIgnored(title) && details != null && details.length() > 0) {
                Log.d(title + "::" + tag, details);
            }
        }
    }

    public final void logFlag(Object parent, String tag, boolean value) {
        if (value) {
            log(parent, tag, "TRUE");
        } else {
            log(parent, tag, "FALSE");
        }
    }
}
