/*
 * Runs on the UI thread after a TimeoutPoller ends, passing its state and message to failStep,
 * which ignores them if paused or the state has completed.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class TimeoutFailureRunnable implements Runnable {

    private TimeoutPoller poller;

    TimeoutFailureRunnable(TimeoutPoller poller) {
        this.poller = poller;
    }

    @Override
    public final void run() {
        this.poller.wizard.failStep(this.poller.stateIndex.intValue(), this.poller.message);
    }
}
