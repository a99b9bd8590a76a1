/*
 * Hides the soft keyboard using the given view's window token; MessageDialog2 posts it 100 ms late
 * when the dialog is cancelled or dismissed.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable to hide soft keyboard
 */
final class HideKeyboardRunnable implements Runnable {
	
	private View view;

	HideKeyboardRunnable(final View view) {
		this.view = view;
	}

	@Override
	public final void run() {		
		// A NullPointerException here is printed and not propagated.
		try {
			final InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (NullPointerException e) {
			e.printStackTrace(); 
		}
	} 
}
