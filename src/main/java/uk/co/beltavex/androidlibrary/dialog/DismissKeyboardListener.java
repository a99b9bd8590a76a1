/*
 * Hides the soft keyboard for a MessageDialog2 when a clicked view forwards to this listener,
 * using the window token of the dialog's root layout.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A click listener that hides the soft keyboard when this UI component is clicked on.
 */
final class DismissKeyboardListener implements View.OnClickListener {
    private MessageDialog2 dialog;

    DismissKeyboardListener(MessageDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FragmentActivity activity = dialog.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root layout is only set in the dialog's onCreateView, so a click before then does
        // nothing.
        if (dialog.rootLayout != null) {
            imm.hideSoftInputFromWindow(dialog.rootLayout.getWindowToken(), 0);
        }
    }
}
