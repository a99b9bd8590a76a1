package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the backup or restore for one task, then reports a finished backup as
 * completed. A failure is marked by processBackupTask itself, and a restore is reported by the
 * DownloadCallback of its download.
 */
final class ValidateAndRunTask implements Runnable {

    private TaskQueueService service;
    private StatusEvent task;
    private StatusEvent result;

    ValidateAndRunTask(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        this.service = taskQueueService;
        this.task = e;
        this.result = resultEvent;
    }

    @Override
    public final void run() {
        // 3 marks the task completed.
        if (service.processBackupTask(task) && !"RESTORE".equals(task.key)) {
            report(3);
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
