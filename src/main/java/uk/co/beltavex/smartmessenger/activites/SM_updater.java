package uk.co.beltavex.smartmessenger.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Runs the update step that SM_launch picks from the previously stored app revision, showing the
 * TITLE and MESSAGE extras while it works, and returns RESULT_OK when the step named by ACTION ran.
 * When it finishes, SM_launch resumes and checks again with the revision it has stored since, so
 * getUpdateAction must give null for the current revision.
 */
public class SM_updater extends Activity {

    /**
     * Returns the step for a stored revision, or null when that revision needs none. -1 means no
     * revision was stored. No revision of this app needs a step: the local tables add missing
     * columns themselves when they are opened (SqliteTableHelper.setSchema).
     */
    public static String getUpdateAction(int previousRevision) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_progress_wizard);

        TextView title = (TextView) findViewById(R.id.title);
        TextView info = (TextView) findViewById(R.id.info);
        title.setText(getIntent().getStringExtra("TITLE"));
        info.setText(getIntent().getStringExtra("MESSAGE"));
        findViewById(R.id.button).setVisibility(View.GONE);
        ThemeManager.getInstance().applyTheme(this, title, "DIALOG_TITLE");
        ThemeManager.getInstance().applyTheme(this, info, "DIALOG_MESSAGE");

        // Unknown actions report RESULT_CANCELED; SM_launch ignores the result either way.
        if (runStep(getIntent().getStringExtra("ACTION"))) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Performs the named step and says whether it ran. getUpdateAction names no step, so no action
     * is known here.
     */
    private static boolean runStep(String action) {
        return false;
    }
}
