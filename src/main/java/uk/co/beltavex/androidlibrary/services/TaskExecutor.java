package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that hands one queue command to the service.
 */
final class TaskExecutor implements Runnable {

    private TaskQueueService service;
    private StatusEvent event;

    TaskExecutor(final TaskQueueService taskQueueService, final StatusEvent e) {
        this.service = taskQueueService;
        this.event = e;
    }

    @Override
    public final void run() {
        service.handleEvent(event);
    }
}
