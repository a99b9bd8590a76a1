/*
 * Background watchdog for one wizard state. About every 100 ms it posts the elapsed whole seconds
 * to the timer view. It stops once the state appears in completedStates, the wizard pauses or
 * fails, or the timeout passes. If the state still has not completed and the fragment is attached,
 * it then posts a TimeoutFailureRunnable.
 */
package uk.co.beltavex.androidlibrary.dialog;

import uk.co.beltavex.androidlibrary.bus.DebugLog;

final class TimeoutPoller implements Runnable {
    final MmsSetupFragment wizard;
    final Integer stateIndex;
    final long timeoutMillis;
    final String message;

    TimeoutPoller(MmsSetupFragment fragment, Integer stateIndex, long timeoutMillis, String message) {
        this.wizard = fragment;
        this.stateIndex = stateIndex;
        this.timeoutMillis = timeoutMillis;
        this.message = message;
    }

    @Override
    public final void run() {
        boolean running = true;
        long startTime = System.currentTimeMillis();
        while (running && !this.wizard.completedStates.contains(this.stateIndex) && !this.wizard.paused && !this.wizard.hasFailed) {
            long duration = System.currentTimeMillis() - startTime;
            int size = (int) (duration / 1000);
            DebugLog.getInstance().log("time", "", Long.toString(duration / 1000));
            this.wizard.getActivity().runOnUiThread(new TimerTextUpdater(this, size));
            // The check comes after the timer update, so with 8000 ms the loop exits on the first
            // tick past 8000 ms, shortly after the timer shows 8/8.
            if (this.wizard.completedStates.contains(this.stateIndex) || duration > this.timeoutMillis) {
                running = false;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        // Only completion is rechecked here, so this also runs after an exit caused by pause or
        // failure.
        if (!this.wizard.completedStates.contains(this.stateIndex) && this.wizard.getActivity() != null) {
            this.wizard.getActivity().runOnUiThread(new TimeoutFailureRunnable(this));
        }
    }
}
