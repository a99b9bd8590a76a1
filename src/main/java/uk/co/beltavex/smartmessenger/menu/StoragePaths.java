/*
 * Holds hidden temp and cache folder paths under external storage, computed once at class load.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.os.Environment;

public final class StoragePaths {

    public static final String tempPath =Environment.getExternalStorageDirectory() + "/.smfiles/.temp/";
    private static final String cache =Environment.getExternalStorageDirectory() + "/.smfiles/.cache/";

}
