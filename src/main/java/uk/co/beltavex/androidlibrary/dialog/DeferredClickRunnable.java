/*
 * Second half of a ViewMapFragment click: dispatches the stored view, then clears the flag that
 * blocks further clicks.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class DeferredClickRunnable implements Runnable {
    private ViewMapFragment fragment;

    DeferredClickRunnable(ViewMapFragment owner) {
        fragment = owner;
    }

    @Override
    public void run() {
        fragment.dispatchClick(fragment.clickedView);
        fragment.isClickHandling = false;
    }
}
