package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the file download for one task, then reports the result event as failed when
 * the download could not start. A finished download is reported by its DownloadCallback.
 */
final class DownloadTaskRunnable implements Runnable {

    private TaskQueueService service;
    private StatusEvent task;
    private StatusEvent result;

    DownloadTaskRunnable(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        this.service = taskQueueService;
        this.task = e;
        this.result = resultEvent;
    }

    @Override
    public final void run() {
        // 10 marks the task failed.
        if (!service.processDownloadTask(task)) {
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
