/*
 * Worker-thread body for the config wizard. It stores the SIM's phone number if one is available,
 * then looks up carrier configs; any exception that escapes shows the failure toast.
 */
package uk.co.beltavex.smartmessenger.wizards;

final class WizardAutoConfigTask implements Runnable {
	private SM_mms_wizard_dialog dialog;

	WizardAutoConfigTask(final SM_mms_wizard_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try{
			dialog.needsPhoneNumber();		
			dialog.lookupCarrierConfigs();
		}catch(Exception e){
			e.printStackTrace();
			dialog.onAutoConfigFailed();

		}
		
	}
}
