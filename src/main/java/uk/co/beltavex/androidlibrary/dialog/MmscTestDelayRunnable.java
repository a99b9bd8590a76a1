/*
 * Run on its own thread by testMmsc; it waits about 100 ms, ignoring interruption, then calls
 * runMmscTest off the UI thread.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class MmscTestDelayRunnable implements Runnable {

    private MmsSetupFragment wizard;

    MmscTestDelayRunnable(MmsSetupFragment fragment) {
        this.wizard = fragment;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        this.wizard.runMmscTest();
    }
}
