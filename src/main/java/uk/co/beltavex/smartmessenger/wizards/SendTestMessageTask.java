/*
 * Worker-thread body for the MMSC test. It sends the bytes of "test message" through
 * sendTestMessage and reports either a pass or the exception message, then restores the sender's
 * network in finally.
 */
package uk.co.beltavex.smartmessenger.wizards;

final class SendTestMessageTask implements Runnable {
	private SM_mms_test_dialog dialog;

	SendTestMessageTask(final SM_mms_test_dialog context) {
		this.dialog = context;
	}

	@Override
	public final void run() {

		

		try {

			String message = "test message";

			byte[] pdu = message.getBytes();
			dialog.sendTestMessage(pdu);

			dialog.showTestResult(true, "");

		} catch (Exception e) {
			e.printStackTrace();
			dialog.showTestResult(false, e.getMessage());
		} finally {

			dialog.mmsSender.restoreNetwork();

		}

	}
}
