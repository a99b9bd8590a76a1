/*
 * Animation callback that invalidates its HoldButton, so onDraw draws the ripple again.
 */
package uk.co.beltavex.androidlibrary.views;

final class HoldButtonRedraw implements Runnable {

    private HoldButton owner;

    HoldButtonRedraw(HoldButton owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.invalidate();

    }
}
