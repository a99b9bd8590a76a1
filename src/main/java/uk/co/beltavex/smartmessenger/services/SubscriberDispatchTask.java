package uk.co.beltavex.smartmessenger.services;

import android.util.Log;

import uk.co.beltavex.androidlibrary.event.SystemCommand;

final class SubscriberDispatchTask implements Runnable {

    private SM_service_events events;
    private SystemCommand event;

    SubscriberDispatchTask(SM_service_events svc, SystemCommand evt) {
        events = svc;
        event = evt;
    }

    @Override
    public final void run() {
        try {
            // Any exception from the handler is caught and logged, so a failing command never ends the
            // thread.
            events.handleSystemCommand(event);
        } catch (Exception e) {
            Log.e("SubscriberDispatchTask", "System command handler failed", e);
        }
    }

}
