/*
 * Background-thread entry point for the MMS test. It runs the dialog's auto config and sends any
 * exception to the failure toast and screen.
 */
package uk.co.beltavex.smartmessenger.wizards;

final class MmsTestTask implements Runnable {
	
	private SM_mms_test_dialog dialog;

	MmsTestTask(SM_mms_test_dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try{
			dialog.runAutoConfig();
		}catch(Exception e){
			e.printStackTrace();
			dialog.onAutoConfigFailed();

		}
		
	}
}
