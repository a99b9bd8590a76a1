package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Base of the runnables that run one task and report its result event on the bus.
 */
abstract class TaskReportRunnable implements Runnable {

    final TaskQueueService service;
    final StatusEvent task;
    private final StatusEvent result;

    TaskReportRunnable(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        this.service = taskQueueService;
        this.task = e;
        this.result = resultEvent;
    }

    final void report(int status) {
        StatusEvent report = new StatusEvent();
        report.status = status;
        report.uuid = result.uuid;
        report.task = result.task;
        BusProvider.getBus().post(report);
    }
}
