/*
 * Cancel button listener: every tap calls the static MmsSetupFragment.showCancelDialog, which
 * posts a non-dismissable confirmation toast on the shared bus.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private MmsSetupFragment wizard;

    CancelClickListener(MmsSetupFragment fragment) {
        this.wizard = fragment;
    }

    @Override
    public final void onClick(View v) {
        MmsSetupFragment.showCancelDialog();
    }
}
