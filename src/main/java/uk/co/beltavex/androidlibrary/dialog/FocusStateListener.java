/*
 * Posts a Named event on the shared bus when the watched view loses focus. Gaining focus posts
 * nothing, and the holder argument is not kept.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Named;

final class FocusStateListener implements View.OnFocusChangeListener {

	FocusStateListener(EditorFragment holder) {
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			Named named = new Named();
			named.setName(":STATE_DEFUALT");
			BusProvider.getBus().post(named);
		}
	}

}
