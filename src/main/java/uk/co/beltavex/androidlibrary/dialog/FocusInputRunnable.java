package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable to request focus on the dialog's input field and show the soft keyboard
 */
final class FocusInputRunnable implements Runnable {
    private MessageDialog2 dialog;

    FocusInputRunnable(MessageDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * Runs once, after the delay. It reads the dialog's current input field, focuses and clicks
     * it, then asks the input method to show the keyboard implicitly.
     */
    @Override
    public final void run() {
        // focus on the input control
        dialog.inputField.requestFocus();
        dialog.inputField.performClick();
        FragmentActivity activity = dialog.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dialog.inputField, InputMethodManager.SHOW_IMPLICIT);
    }
}
