/*
 * Shows the MMSC test outcome on the UI thread as a pass or failure title and message, with the
 * exception text appended on failure. Both branches hide the spinner.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;

final class TestResultUpdater implements Runnable {
	private String message;
	private boolean success;
	private SM_mms_test_dialog dialog;

	TestResultUpdater(final SM_mms_test_dialog dialog,
			final boolean success, final String message) {

		this.dialog = dialog;
		this.success = success;
		this.message = message;

	}

	@Override
	public final void run() {
		if (success) {
			dialog.titleText.setText("MMSC Pass");
			dialog.infoText
					.setText("Connection to your MMS sever was a success!");
			dialog.progressBar.setVisibility(View.GONE);
		} else {
			dialog.titleText.setText("MMSC Failed");
			// The message can be null when the exception carried none, in which case the text ends
			// in "null".
			dialog.infoText.setText("Could not connect :\n" + message);
			dialog.progressBar.setVisibility(View.GONE);
		}
	}
}
