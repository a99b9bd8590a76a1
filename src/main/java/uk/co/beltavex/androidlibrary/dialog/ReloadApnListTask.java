/*
 * Re-shows the wizard's current step, reading stateIndex when the task runs rather than when it is
 * built.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class ReloadApnListTask implements Runnable {
    private MmsSetupFragment wizard;

    ReloadApnListTask(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        wizard.showStep(wizard.stateIndex);
    }
}
