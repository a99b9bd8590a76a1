package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

/**
 * Runnable that posts one stored message on the shared bus when run; the owner argument is not
 * kept.
 */
public final class EventPoster implements Runnable {
    private Object message;

    public EventPoster(final Object owner, final Object message) {
        this.message = message;
    }

    @Override
    public final void run() {
        BusProvider.getBus().post(this.message);
    }
}
