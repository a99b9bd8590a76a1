/*
 * Frame tick posted by SlideToggle; its redraw runs the next slide step.
 */
package uk.co.beltavex.androidlibrary.views;

final class ToggleTicker implements Runnable {

    private SlideToggle owner;

    ToggleTicker(SlideToggle owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.redraw();
    }


}
