/*
 * Animation callback that invalidates its TouchIndicatorView so onDraw redraws the ripple.
 */
package uk.co.beltavex.androidlibrary.views;

final class TouchIndicatorRedraw implements Runnable {

    private TouchIndicatorView owner;

    TouchIndicatorRedraw(TouchIndicatorView owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.invalidate();

    }
}
