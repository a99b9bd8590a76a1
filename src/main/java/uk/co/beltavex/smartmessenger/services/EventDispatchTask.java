/*
 * Runnable that hands one stored MMS import event to importMms on the events service, so the
 * import runs on whichever thread executes the task.
 */
package uk.co.beltavex.smartmessenger.services;

import uk.co.beltavex.androidlibrary.event.MmsImportEvent;

final class EventDispatchTask implements Runnable {

    private SM_service_events events;
    private MmsImportEvent payload;

    EventDispatchTask(SM_service_events svc, MmsImportEvent span) {
        events = svc;
        payload = span;
    }

    @Override
    public final void run() {
        events.importMms(payload);
    }
}
