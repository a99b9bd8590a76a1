package uk.co.beltavex.smartmessenger.activites;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

/**
 * Posts one stored event on the bus when run; the activity argument is not kept.
 */
final class EventPoster implements Runnable {

    private Object event;

    EventPoster(final SM_fragmentActivity activity, final Object event) {
        this.event = event;
    }

    @Override
    public final void run() {
        BusProvider.getBus().post(this.event);
    }
}
