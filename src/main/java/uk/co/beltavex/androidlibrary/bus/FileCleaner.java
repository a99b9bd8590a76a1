/*
 * Deletes the direct entries of a directory given by path; the constructor keeps nothing from its
 * context.
 */
package uk.co.beltavex.androidlibrary.bus;

import android.content.Context;

import java.io.File;

public final class FileCleaner {

    public FileCleaner(Context context) {
    }

    public static void deleteFilesInDirectory(String dir) {
        File directory = new File(dir);
        // A missing path or a non-directory, for which listFiles returns null, is ignored.
        // File.delete fails quietly on non-empty subdirectories, and its result is not checked.
        if (directory.exists() && directory.listFiles() != null) {
            for (File next : directory.listFiles()) {
                if (next.exists()) {
                    next.delete();
                }
            }
        }
    }
}
