package uk.co.beltavex.androidlibrary.dialog;

import android.os.Handler;
import android.os.Message;

final class MmsTestHandler implements Handler.Callback {

    private MmsSetupFragment wizard;

    MmsTestHandler(MmsSetupFragment fragment) {
        this.wizard = fragment;
    }

    /**
     * Sends the test when the connection callback fires and advances the wizard only once it was
     * sent; a failed send goes to retryOrFail, which tries again or fails the step. The finally
     * block always restores the network. Returning false lets the Handler also process the message.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = false;
        try {
            this.wizard.sendMmsTest();
            this.wizard.advanceState(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.wizard.retryOrFail("Error..\n" + e.getMessage() + "\nThis test is experimental and may fail even with correct settings, the best way to test is to send a mms.");
        } finally {
            this.wizard.mmsHelper.restoreNetwork();
        }
        return handled;
    }
}
