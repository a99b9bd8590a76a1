/*
 * Posts a Named event on the shared bus for every touch on the watched view, including down, move
 * and up. The holder argument is not kept.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.MotionEvent;
import android.view.View;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Named;

final class TouchStateListener implements View.OnTouchListener {

	TouchStateListener(EditorFragment holder) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Named named = new Named();
		named.setName(":STATE_DEFUALT");
		BusProvider.getBus().post(named);

		// Returning false leaves the touch unconsumed, so the view keeps its normal touch
		// handling.
		return false;
	}

}
