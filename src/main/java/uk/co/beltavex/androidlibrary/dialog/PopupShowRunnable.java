/*
 * Calls show on the fragment of the given layout listener, once the listener's 250 ms delay has
 * passed.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class PopupShowRunnable
        implements
            Runnable {
private PopupLayoutListener	owner;

PopupShowRunnable(PopupLayoutListener owner) {
    super();
    this.owner = owner;
}

@SuppressWarnings("synthetic-access")
@Override
public void run() {
    owner.owner.show();
}
}
;
