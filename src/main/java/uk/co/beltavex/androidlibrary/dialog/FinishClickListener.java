/*
 * Finish button listener for the success screen; every tap posts a new ApnPickerCancelEvent on the
 * shared bus, and the constructor keeps nothing.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;

final class FinishClickListener implements View.OnClickListener {

    FinishClickListener(MmsSetupFragment fragment) {
    }

    @Override
    public final void onClick(View v) {
        BusProvider.getBus().post(new ApnPickerCancelEvent());
    }
}
