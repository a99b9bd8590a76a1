/*
 * Waits briefly, then either advances the wizard or fails step 0 with a message, depending on
 * whether the network is available.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class CheckNetworkTask implements Runnable {
    private MmsSetupFragment wizard;

    CheckNetworkTask(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only cuts the 100 ms pause short, and the check still runs.
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        if (this.wizard.isNetworkAvailable()) {
            this.wizard.advanceState(500L);
        } else {
            this.wizard.failStep(0,
                    "This wizard needs cell reception and internet access to complete!");
        }
    }
}
