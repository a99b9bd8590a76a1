package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the collection update for one task, then reports the result event as
 * completed or failed.
 */
final class CollectionTaskRunnable extends TaskReportRunnable {

    CollectionTaskRunnable(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        super(taskQueueService, e, resultEvent);
    }

    @Override
    public final void run() {
        // 3 marks the task completed, 10 failed.
        if (service.processCollectionUpdate(task)) {
            report(3);
        } else {
            report(10);
        }
    }
}
