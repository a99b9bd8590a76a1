/*
 * Click handler for the Finish button on the MMS test's connection-failure screen. It reaches the
 * dialog through its ConnectionFailedUpdater and closes it, so the launching activity receives
 * RESULT_CANCELED.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;
import android.view.View;

final class ConnectionFailedFinishListener implements View.OnClickListener {
	private ConnectionFailedUpdater owner;

	ConnectionFailedFinishListener(ConnectionFailedUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.setResult(Activity.RESULT_CANCELED);
		owner.dialog.finish();
	}
}
