/*
 * Switches the wizard dashboard to its failed look on the UI thread. It changes the background,
 * hides the progress bar and appends " : FAILED!" to the subtitle. The cancel button becomes
 * Finish with a FailedDismissListener, and the content area is replaced by the failure message.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

final class FailedStateRunnable implements Runnable {

    private MmsSetupFragment wizard;
    private String message;

    FailedStateRunnable(MmsSetupFragment fragment, String message) {
        this.wizard = fragment;
        this.message = message;
    }

    @Override
    public final void run() {
        this.wizard.root.setBackgroundColor(-65536);
        this.wizard.progressBar.setVisibility(View.GONE);
        this.wizard.subTitleView.setText(this.wizard.subTitleView.getText() + " : FAILED!");
        this.wizard.cancelButton.setText("Finish");
        this.wizard.cancelButton.setOnClickListener(new FailedDismissListener(this));
        // Clearing first leaves the failure message as the only line, and showMessage keeps it in
        // infoView for onSaveInstanceState.
        this.wizard.contentLayout.removeAllViews();
        this.wizard.contentLayout.setBackgroundColor(0);
        this.wizard.showMessage(this.message);
    }
}
