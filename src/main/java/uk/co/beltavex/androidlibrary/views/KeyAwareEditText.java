/*
 * Clears focus when the back key arrives before the input method handles it, then passes the key
 * on to the default handling.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public final class KeyAwareEditText extends EditText {
	public KeyAwareEditText(final Context context) {
		super(context);
	}

	@Override
	public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
