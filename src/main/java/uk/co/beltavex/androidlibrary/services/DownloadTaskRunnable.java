package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the file download for one task, then reports the result event as failed when
 * the download could not start. A finished download is reported by its DownloadCallback.
 */
final class DownloadTaskRunnable extends TaskReportRunnable {

    DownloadTaskRunnable(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        super(taskQueueService, e, resultEvent);
    }

    @Override
    public final void run() {
        // 10 marks the task failed.
        if (!service.processDownloadTask(task)) {
            report(10);
        }
    }
}
