package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

/**
 * Runnable that posts one stored message on the shared bus when run; the service argument is not
 * kept.
 */
final class EventPoster implements Runnable {
    private Object message;

    EventPoster(final TaskQueueService taskQueueService, final Object message) {
        this.message = message;
    }

    @Override
    public final void run() {
        BusProvider.getBus().post(this.message);
    }
}
