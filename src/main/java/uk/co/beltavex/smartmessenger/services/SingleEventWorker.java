/*
 * Thread that passes one delayed event to syncWith on the events service and, in finally, clears
 * the service's ttsStarted flag even if syncing throws.
 */
package uk.co.beltavex.smartmessenger.services;

import uk.co.beltavex.androidlibrary.event.DelayedEvent;

final class SingleEventWorker extends Thread {

    private SM_service_events events;
    private DelayedEvent event;

    SingleEventWorker(SM_service_events svc, DelayedEvent evt) {
        events = svc;
        event = evt;
    }

    @Override
    public final void run() {
        try {
            events.syncWith(event);
        } finally {
            events.ttsStarted = false;
        }
    }
}
