/*
 * Shows the live length of an edited text in a separate view. Only the after-change callback does
 * anything, and it writes the full length as a decimal string.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class CharacterCounter implements TextWatcher{

	private TextView counterView;
	 
	CharacterCounter (ChatFragment chatFragment, TextView counterView) {
		
		this.counterView = counterView;
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		//Do Nothing...
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		
		//Do Nothing...
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// This counts UTF-16 chars of the whole content, not just the change, so deletions lower
		// it too.
		counterView.setText(Integer.toString(s.length()));
		
	}

}
