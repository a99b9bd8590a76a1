package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the MMS download queue for one task. The task reports its own result.
 */
final class ProcessRecordFallbackRunnable implements Runnable {

    private TaskQueueService service;
    private StatusEvent task;

    ProcessRecordFallbackRunnable(final TaskQueueService taskQueueService, final StatusEvent e) {
        this.service = taskQueueService;
        this.task = e;
    }

    @Override
    public final void run() {
        service.processMmsQueue(task);
    }
}
