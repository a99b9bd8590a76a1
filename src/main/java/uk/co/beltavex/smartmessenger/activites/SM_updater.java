package uk.co.beltavex.smartmessenger.activites;

import android.app.Activity;
import android.os.Bundle;

/**
 * The update step SM_launch would run for a previously stored app revision. No revision of this app
 * needs a step: the local tables add missing columns themselves when they are opened
 * (SqliteTableHelper.setSchema). So getUpdateAction always gives null, SM_launch never opens this
 * screen, and opened anyway it finishes at once with RESULT_CANCELED, which SM_launch ignores.
 */
public class SM_updater extends Activity {

    /**
     * Returns the step for a stored revision, or null when that revision needs none. -1 means no
     * revision was stored.
     */
    public static String getUpdateAction(int previousRevision) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
