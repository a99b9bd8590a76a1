/*
 * On the UI thread, shows a long "auto config failed" toast for the config wizard, then queues its
 * no-config error screen.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.widget.Toast;

final class WizardAutoConfigFailedToast implements Runnable {
	private SM_mms_wizard_dialog dialog;
	
	WizardAutoConfigFailedToast(final SM_mms_wizard_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		Toast.makeText(dialog.getApplicationContext(), "MMS auto config failed",
				Toast.LENGTH_LONG).show();
		dialog.showNoConfigError();
	}
}
