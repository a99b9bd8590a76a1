/*
 * Writes elapsed and total seconds into the wizard's timer view on the UI thread; for example, 12
 * seconds of a 200000 ms timeout shows "12/200".
 */
package uk.co.beltavex.androidlibrary.dialog;

final class TimerTextUpdater implements Runnable {

    private TimeoutPoller poller;
    private int seconds;

    TimerTextUpdater(TimeoutPoller poller, int secondsElapsed) {
        this.poller = poller;
        this.seconds = secondsElapsed;
    }

    @Override
    public final void run() {
        this.poller.wizard.timerView.setText(this.seconds + "/" + Long.toString(this.poller.timeoutMillis / 1000));
    }
}
