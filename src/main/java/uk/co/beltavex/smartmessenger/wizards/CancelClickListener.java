package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener that closes SM_mms_wizard_dialog
 */
final class CancelClickListener implements OnClickListener {

	private SM_mms_wizard_dialog dialog;

	/**
	 * Create a new CancelClickListener.
	 * 
	 * @param dialog
	 */
	CancelClickListener(SM_mms_wizard_dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Nothing from the wizard is saved here; the dialog is just finished.
	 */
	@Override
	public final void onClick(View v) {
		this.dialog.finish();
	}

}
