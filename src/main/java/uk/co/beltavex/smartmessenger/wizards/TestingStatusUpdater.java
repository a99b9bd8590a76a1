/*
 * Queued by MmsTestHandler once the connection callback fires; it changes the test dialog's status
 * line to say the server test is running.
 */
package uk.co.beltavex.smartmessenger.wizards;

final class TestingStatusUpdater implements Runnable {
	private MmsTestHandler handler;

	TestingStatusUpdater(final MmsTestHandler mmsTestHandler) {
		this.handler = mmsTestHandler;
	}

	@Override
	public final void run() {
		handler.dialog
				.infoText
				.setText("Please wait...(testing connection to server)");
	}
}
