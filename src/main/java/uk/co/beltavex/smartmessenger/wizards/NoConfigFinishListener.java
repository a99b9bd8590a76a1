/*
 * Click handler for the Finish button on the wizard's no-config screen. It closes the wizard with
 * RESULT_CANCELED, reaching it through the NoConfigUpdater that installed it.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;
import android.view.View;

final class NoConfigFinishListener implements View.OnClickListener {
	private NoConfigUpdater owner;

	NoConfigFinishListener(NoConfigUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.setResult(Activity.RESULT_CANCELED);
		owner.dialog.finish();
	}
}
