/*
 * Runs on the UI thread after the MMS test's auto config fails. It shows a long toast, then calls
 * showServerFailure to queue the failure screen.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.widget.Toast;

final class AutoConfigFailedToast implements Runnable {
	private SM_mms_test_dialog dialog;
	
	AutoConfigFailedToast(final SM_mms_test_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		Toast.makeText(dialog.getApplicationContext(), "MMS auto config failed",
				Toast.LENGTH_LONG).show();
		dialog.showServerFailure();
	}
}
