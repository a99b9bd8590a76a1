package uk.co.beltavex.smartmessenger.wizards;

import android.os.Handler;
import android.os.Message;

/**
 * Callback for the MMS connection request; once it fires, the test message
 * is sent.
 */
final class MmsTestHandler implements Handler.Callback {
		final SM_mms_test_dialog dialog;
	
		MmsTestHandler(final SM_mms_test_dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public final boolean handleMessage(Message msg) {
			try {
				
				
				// Status text must change on the UI thread, so it is posted; the send then starts
				// on its own thread.
				dialog.runOnUiThread(new TestingStatusUpdater(this));
				
				dialog.startMessageTest();

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	}
