/*
 * Activity that only inflates the screen_setup_wizard layout; it holds no state and starts no work
 * of its own.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;
import android.os.Bundle;

import uk.co.beltavex.smartmessenger.R;

public class SM_run_wizard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_setup_wizard);

	}

}
