/*
 * Turns the MMS test dialog into a failure screen on the UI thread. It hides the spinner, explains
 * the failure and reveals the hidden button as a Finish button.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;

final class ConnectionFailedUpdater implements Runnable {
	/**
	 * Package-visible so that ConnectionFailedFinishListener can close the dialog through this
	 * object.
	 */
	final SM_mms_test_dialog dialog;

	ConnectionFailedUpdater(final SM_mms_test_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.progressBar.setVisibility(View.GONE);
		dialog.infoText
				.setText("Connection to the server failed, please confirm settings and make sure wifi state is off!");
		dialog.button.setVisibility(View.VISIBLE);
		dialog.button.setText("Finish");
		dialog.button.setOnClickListener(new ConnectionFailedFinishListener(this));
	}
}
