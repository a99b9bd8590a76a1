package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the upload from a collection for one task, then reports the result event as
 * completed or failed.
 */
final class UploadTaskRunnable implements Runnable {

    private TaskQueueService service;
    private StatusEvent task;
    private StatusEvent result;

    UploadTaskRunnable(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        this.service = taskQueueService;
        this.task = e;
        this.result = resultEvent;
    }

    @Override
    public final void run() {
        // 3 marks the task completed, 10 failed.
        if (service.processUploadFromCollection(task)) {
            report(3);
        } else {
            report(10);
        }
    }

    private void report(int status) {
        StatusEvent report = new StatusEvent();
        report.status = status;
        report.uuid = result.uuid;
        report.task = result.task;
        BusProvider.getBus().post(report);
    }
}
