/*
 * Sleeps 300 ms and then asks the wizard to look up APN settings. The lookup still runs if the
 * sleep is interrupted.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class DelayedStepTask implements Runnable {
    private MmsSetupFragment wizard;

    DelayedStepTask(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(300L);
        } catch (Exception e) {
        }
        this.wizard.lookupApnSettings();
    }
}
