package uk.co.beltavex.androidlibrary.forms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Text watcher that shows the length of the edited text in a TextView.
 */

final class CounterWatcher implements TextWatcher {

	/**
	 * the view that shows the character count
	 */
	private TextView textView;

	/**
	 * @param view the view that shows the character count
	 */
	CounterWatcher(FieldViewFactory prev, TextView view){
		textView = view;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count){

	}

	@Override
	public final void afterTextChanged(Editable s){
		// Shows the full length after every edit; for example, "hello" shows 5. The prev argument
		// is not kept.
		textView.setText(Integer.toString(s.length()));
	}

}
