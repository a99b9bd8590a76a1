/*
 * Finish button listener that FailedStateRunnable installs after a failure; every tap posts a new
 * Name event on the shared bus.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Name;

final class FailedDismissListener implements View.OnClickListener {

    FailedDismissListener(FailedStateRunnable wizard) {

    }

    @Override
    public final void onClick(View v) {
        BusProvider.getBus().post(new Name());
    }
}
