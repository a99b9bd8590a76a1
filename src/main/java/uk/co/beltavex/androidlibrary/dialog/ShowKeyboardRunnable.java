/*
 * Asks the input method service, obtained through the owning fragment's activity, to show the soft
 * keyboard for one EditText; ScreenFragment.setupSearchField posts it 50 ms after focusing its
 * search field.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    private ScreenFragment fragment;
    private EditText textView;

    ShowKeyboardRunnable(ScreenFragment owner, EditText view) {
        fragment = owner;
        textView = view;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) fragment.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textView, 0);
    }
}
