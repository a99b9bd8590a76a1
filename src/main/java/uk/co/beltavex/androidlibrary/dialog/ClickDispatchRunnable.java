/*
 * Second half of a ScreenFragment click: dispatches the stored view and click type, then reopens
 * click handling.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class ClickDispatchRunnable implements Runnable {
    private ScreenFragment fragment;

    ClickDispatchRunnable(ScreenFragment owner) {
        fragment = owner;
    }

    @Override
    public void run() {
        fragment.dispatchClick(fragment.clickedView, fragment.clickType);
        fragment.isClickHandling = false;
    }
}
