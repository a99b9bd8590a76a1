/*
 * Carries one message to the UI thread, where run passes it to the wizard's showMessage to append
 * as a new text line.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class AddTextViewTask implements Runnable {

    private String text;
    private MmsSetupFragment wizard;

    AddTextViewTask(MmsSetupFragment fragment, String text) {
        this.wizard = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        this.wizard.showMessage(this.text);
    }
}
