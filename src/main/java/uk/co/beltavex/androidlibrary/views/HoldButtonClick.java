/*
 * Done callback for HoldButton's ripple: it flags the pending click, then replays performClick so
 * the listener runs.
 */
package uk.co.beltavex.androidlibrary.views;

final class HoldButtonClick implements Runnable {

    private HoldButton owner;

    HoldButtonClick(HoldButton owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.clickPending = true;
        this.owner.performClick();
    }


}
