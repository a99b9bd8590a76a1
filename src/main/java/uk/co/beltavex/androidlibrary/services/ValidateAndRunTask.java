package uk.co.beltavex.androidlibrary.services;

import uk.co.beltavex.androidlibrary.event.StatusEvent;

/**
 * Runnable that runs the backup or restore for one task, then reports a finished backup as
 * completed. A failure is marked by processBackupTask itself, and a restore is reported by the
 * DownloadCallback of its download.
 */
final class ValidateAndRunTask extends TaskReportRunnable {

    ValidateAndRunTask(final TaskQueueService taskQueueService, final StatusEvent e, final StatusEvent resultEvent) {
        super(taskQueueService, e, resultEvent);
    }

    @Override
    public final void run() {
        // 3 marks the task completed.
        if (service.processBackupTask(task) && !"RESTORE".equals(task.key)) {
            report(3);
        }
    }
}
