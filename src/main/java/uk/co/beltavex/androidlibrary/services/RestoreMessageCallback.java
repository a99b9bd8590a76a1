package uk.co.beltavex.androidlibrary.services;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.backup.BackupManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;

/**
 * Called when a downloaded backup file is in place: restores the backup's preferences and
 * databases on its own thread, each database by the service's config for its backup tag. The
 * download itself marks the task completed.
 */
final class RestoreMessageCallback implements Handler.Callback, Runnable {

    private TaskQueueService service;
    private String localPath;
    private Session transfer;
    private StatusEvent task;

    RestoreMessageCallback(final TaskQueueService taskQueueService, final String path, final Session session, final StatusEvent e) {
        this.service = taskQueueService;
        this.localPath = path;
        this.transfer = session;
        this.task = e;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // The download callback arrives on the main thread; the restore is slow.
        new Thread(this).start();
        return true;
    }

    @Override
    public final void run() {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "restore:" + task.uuid);
        boolean restored = false;
        try {
            BackupManager backupManager = service.backupManager;
            backupManager.restoreBackup(localPath, transfer);
            backupManager.restorePreferences(transfer);

            Map<String, SettingsConfig> databases = new HashMap<>();
            for (String tag : backupManager.getBackupData().getBackupTags()) {
                databases.put(tag, service.getColumnData(tag));
            }
            backupManager.restoreDatabases(databases, transfer);
            restored = true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getInstance().log(this, "e", e.getMessage());
        } finally {
            // Progress 100 in the complete state closes the progress notification. A failed
            // restore leaves it open, showing that it failed.
            transfer.text = "Restore";
            transfer.detail = restored ? "Complete" : "Failed";
            transfer.retries = 1;
            if (restored) {
                transfer.timeout = 100;
                transfer.priority = 2;
            }
            BusProvider.getBus().post(transfer);
        }
    }
}
