/*
 * Runnable that posts one stored event object to the shared bus, on whichever thread runs it.
 */
package uk.co.beltavex.smartmessenger.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class EventBusPostTask implements Runnable {

    private Object event;

    EventBusPostTask(SM_service_schedule svc, Object evt) {
        event = evt;
    }

    @Override
    public final void run() {
        BusProvider.getBus().post(event);
    }

}
