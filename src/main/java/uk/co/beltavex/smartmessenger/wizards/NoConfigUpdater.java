/*
 * Switches the MMS config wizard to an error screen on the UI thread. The screen combines
 * statusMessage with the current info text and offers a Finish button that cancels the wizard.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;

final class NoConfigUpdater implements Runnable {
	final SM_mms_wizard_dialog dialog;

	NoConfigUpdater(final SM_mms_wizard_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.progressBar.setVisibility(View.GONE);
		// The info text is read before it is replaced, so the carrier line that CarrierInfoUpdater
		// wrote, such as "config :234:15:GB", is quoted inside the new message.
		dialog.infoText.setText("Error:"
				+ dialog.statusMessage
				+ "\n\nSorry, could not find any configs for \n\n"
				+ dialog.infoText.getText().toString()
				+ "\n\nYou can still get the APN settings from your carrier and enter then manaully!");
		dialog.button.setVisibility(View.VISIBLE);
		dialog.button.setText("Finish");
		dialog.button.setOnClickListener(new NoConfigFinishListener(this));
	}
}
