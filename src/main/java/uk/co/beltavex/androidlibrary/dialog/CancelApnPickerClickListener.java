/*
 * Cancels the APN picker by posting an ApnPickerCancelEvent on the shared bus; the task passed to
 * the constructor is not kept.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class CancelApnPickerClickListener implements View.OnClickListener {
    CancelApnPickerClickListener(ShowApnPickerTask task) {
    }

    @Override
    public final void onClick(View view) {
        BusProvider.getBus().post(new ApnPickerCancelEvent());
    }
}
