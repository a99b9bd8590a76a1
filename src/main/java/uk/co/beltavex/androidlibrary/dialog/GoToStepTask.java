/*
 * When run, shows the wizard step that was fixed when this task was constructed.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class GoToStepTask implements Runnable {
    private MmsSetupFragment wizard;
    private int step;

    GoToStepTask(MmsSetupFragment wizard, int step) {
        this.wizard = wizard;
        this.step = step;
    }

    @Override
    public final void run() {
        wizard.showStep(step);
    }
}
