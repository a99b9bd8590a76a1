/*
 * Holds one event and posts it to the shared bus when run, so bus posts can be queued on a
 * handler.
 */
package uk.co.beltavex.smartmessenger.processing;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class BusPostRunnable implements Runnable {

    private Object event;

    BusPostRunnable(Object event) {
        this.event = event;
    }

    @Override
    public final void run() {

        BusProvider.getBus().post(event);

    }

}
