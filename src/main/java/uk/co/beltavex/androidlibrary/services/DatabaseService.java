package uk.co.beltavex.androidlibrary.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.database.ValueFormatter2;
import uk.co.beltavex.androidlibrary.event.ActionRequest;
import uk.co.beltavex.androidlibrary.event.Builder;
import uk.co.beltavex.androidlibrary.event.DownloadEvent;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Status;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;

/*
* Service that runs the database operations posted on the bus against the
* local tables, copies rows between tables, hands backups to Google Drive
* and sends log records to the server.
*/
public class DatabaseService extends Service implements Handler.Callback {

    // Element 0 is 1 while a database service instance is alive, 0 otherwise.
    public static int[] serviceRunning = new int[]{0};

    // Encrypted list that holds the codes entered by the user (read through SecurePreferences.containsItem).
    private static final String CODE_LIST_KEY = "468456223dgh644";

    private static final int WORK_SQL = 1;
    private static final int WORK_SYNC = 2;
    private static final int WORK_BACKUP = 3;
    private static final int WORK_REMOTE_LOG = 4;

    // Database work runs in arrival order on one thread; backups and server logs on another.
    private HandlerThread databaseThread;
    private Handler databaseHandler;
    private HandlerThread networkThread;
    private Handler networkHandler;

    public DatabaseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives as bus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_db:onCreate");

        databaseThread = new HandlerThread("DatabaseService:db");
        databaseThread.start();
        databaseHandler = new Handler(databaseThread.getLooper(), this);

        networkThread = new HandlerThread("DatabaseService:net");
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper(), this);

        serviceRunning[0] = 1;
        BusProvider.getBus().register(this);

        onLoad();
        onInitialise();
        onBeforeSync();
        onAfterSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_db:onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_db:onDestroy");
        onCleanup();
        BusProvider.getBus().unregister(this);
        serviceRunning[0] = 0;
        // Each thread quits from the end of its queue, so the work already queued still runs
        // (quitSafely needs API 18; the app starts at 14).
        databaseHandler.post(new Runnable() {
            @Override
            public void run() {
                databaseThread.quit();
            }
        });
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                networkThread.quit();
            }
        });
        super.onDestroy();
    }

    /**
     * Hooks for subclasses, called in this order from onCreate: onLoad, onInitialise,
     * onBeforeSync, onAfterSync. onCleanup is called from onDestroy.
     */
    public void onLoad() {
    }

    public void onInitialise() {
    }

    public void onBeforeSync() {
    }

    public void onAfterSync() {
    }

    public void onCleanup() {
    }

    /**
     * The table definition for a table id; used for operations that carry only a tableId.
     */
    public QueryDefinition getTableDefinition(String tableId) {
        return null;
    }

    /**
     * The server base address that log records are sent to.
     */
    public String getTag() {
        return null;
    }

    /**
     * Queues a database operation; operations run one after another on the database thread.
     */
    public final void addPendingTask(SqlOperation operation) {
        databaseHandler.sendMessage(databaseHandler.obtainMessage(WORK_SQL, operation));
    }

    /**
     * Queues a copy of rows from the mapping's primary table into its secondary table.
     */
    public final void enqueueSync(Builder mapping) {
        databaseHandler.sendMessage(databaseHandler.obtainMessage(WORK_SYNC, mapping));
    }

    /**
     * Queues a backup: the backup file at main's local_path is copied to the file named by
     * title, then every DownloadEvent in events is uploaded.
     */
    public final void enqueueBackup(Link backup) {
        networkHandler.sendMessage(networkHandler.obtainMessage(WORK_BACKUP, backup));
    }

    /**
     * Sends a log record to the server on the network thread.
     */
    public final void runInBackground(ActionRequest request) {
        networkHandler.sendMessage(networkHandler.obtainMessage(WORK_REMOTE_LOG, request));
    }

    /**
     * Stores an entered code in the code list, or clears the list when the status is cancelled.
     * An entered code that starts with '-' is removed from the list instead.
     */
    public final void onSyncStatus(Status status) {
        SecurePreferences prefs = SecurePreferences.getInstance();
        if (status.cancelled) {
            prefs.putString(CODE_LIST_KEY, "");
        } else if (status.text != null && status.text.trim().length() > 0) {
            prefs.toggleListItem(CODE_LIST_KEY, status.text.trim());
        }
    }

    /**
     * A result handed back by a worker; it is posted on the bus.
     */
    public final void handleResult(Object result) {
        postEvent(result);
    }

    public final void postEvent(Object event) {
        if (event != null) {
            BusProvider.getBus().post(event);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WORK_SQL:
                executeOperation((SqlOperation) msg.obj);
                break;
            case WORK_SYNC:
                runSync((Builder) msg.obj);
                break;
            case WORK_BACKUP:
                runBackup((Link) msg.obj);
                break;
            case WORK_REMOTE_LOG:
                sendLog((ActionRequest) msg.obj);
                break;
        }
        return true;
    }

    //******************************************************************************************************************************************************************
    // Database operations
    //******************************************************************************************************************************************************************//

    private void executeOperation(SqlOperation op) {
        DebugLog.getInstance().log(this, "SM_DB", "operation:" + op.operation + " source:" + op.source);

        QueryDefinition table = op.listener;
        if (table == null && op.tableId != null && op.tableId.length() > 0) {
            table = getTableDefinition(op.tableId);
        }

        boolean success;
        try {
            success = runOperation(op, table);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getInstance().log(this, "SM_DB", "operation failed:" + op.operation + ":" + e.getMessage());
            success = false;
        }

        postAll(op.toasts);
        if (success) {
            postAll(op.events);
            postAll(op.messages);
            postAll(op.errors);
            postAll(op.statusEvents);
            postAll(op.tasks);
            postAll(op.pairs);
            postAll(op.followUps);
            postAll(op.successToasts);
        } else {
            postAll(op.failureToasts);
        }
    }

    private boolean runOperation(SqlOperation op, QueryDefinition table) {
        String kind = op.operation == null ? "" : op.operation;

        if (kind.equals("CUSTOM_APP_INIT")) {
            onInitialise();
            return true;
        }

        if (kind.equals("RECORD_SAVE_FROM_EDITOR")) {
            // The editor names its screen; the table is looked up by that name.
            if (table == null && op.names.size() > 0 && op.names.get(0) instanceof Name) {
                table = getTableDefinition(((Name) op.names.get(0)).name);
            }
            SqliteTableHelper helper = new SqliteTableHelper(this, table);
            if (op.params != null && op.layout != null && op.layout.getPlaceholder() != null) {
                // A form that names a list field (a message and its recipients) gives one row per
                // entry; each is a message of its own, saved and queued for sending. The files of
                // a form that shows them make one collection row that every row names; a Media
                // SMS is sent once they are uploaded.
                MessageBuilder builder = new MessageBuilder(this);
                String attachments = "";
                StatusEvent upload = null;
                if (op.layout.findField("$attachments") != null && op.params.getRecords("$attachments").size() > 0) {
                    DataMap collection = new DataMap();
                    attachments = net.simonvt.menudrawer.AppHelpers.randomId(32);
                    collection.put("uuid_field", attachments);
                    collection.put("data_field", op.params.getString("$attachments"));
                    new SqliteTableHelper(this, getTableDefinition("DBTABLE_LOCAL_COLLECTIONS")).saveRecord(collection);
                    if (op.params.getString("type").equals("MSMS")) {
                        upload = builder.buildUpload(attachments);
                    }
                }
                for (DataMap row : builder.toRows(null, op.params, op.layout)) {
                    row.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
                    // the conversation's id for the number, as received and scheduled messages get it
                    row.put("thread_id", net.simonvt.menudrawer.AppHelpers.threadId(row.getString("thread_id")));
                    row.put("timestamp_message", net.simonvt.menudrawer.AppHelpers.timestamp());
                    row.put("timestamp_device", row.getString("timestamp_message"));
                    row.put("attachments_uuid", attachments);
                    helper.saveRecord(row);
                    if (upload != null) {
                        // queued with the upload, as tasks that wait for it
                        upload.subEvents.add(builder.build(upload.uuid, row, table));
                    } else {
                        postEvent(builder.build(null, row, table));
                    }
                }
                if (upload != null) {
                    postEvent(upload);
                }
            } else if (op.params != null) {
                helper.saveRecord(op.params);
            }
            notifyTableChanged(table);
            if (op.layout != null) {
                postAll(op.layout.items);
            }
            // the editor's screen, which finishes on its Name
            postAll(op.names);
            return true;
        }

        if (kind.equals("REMOTE_SYNC_ONLINE_TO_LOCAL")) {
            return syncRemoteTable(table);
        }

        if (kind.equals("REMOTE_SYNC_GDRIVE")) {
            return syncDriveFolder(table);
        }

        SqliteTableHelper helper = new SqliteTableHelper(this, table);

        if (kind.equals("RECORD_SAVE") || kind.equals("RECORD_UPDATE_OR_INSERT")) {
            // Both update the row with the same primary key when there is one, else insert.
            if (op.params != null) {
                helper.saveRecord(op.params);
            }
            if (op.records != null) {
                for (DataMap record : op.records) {
                    helper.saveRecord(record);
                }
            }
        } else if (kind.equals("RECORD_UPDATE")) {
            if (op.params != null) {
                helper.updateRecord(op.params);
            }
            if (op.records != null) {
                for (DataMap record : op.records) {
                    helper.updateRecord(record);
                }
            }
        } else if (kind.equals("RECORD_DELETE_MULTI")) {
            helper.deleteWhere(table.getFilter(), op.selection, op.selectionArgs);
        } else if (kind.equals("STATEMENT_UPDATE_SINGLE")) {
            helper.updateWith(op.valuesSet, op.selection, op.selectionArgs);
        } else if (kind.equals("EXECUTE_SQL_UPDATE")) {
            helper.updateWith(op.insertValues, op.selection, op.selectionArgs);
        } else if (kind.equals("EXECUTE_SQL_RAW")) {
            helper.executeSql(op.rawSql);
        } else {
            DebugLog.getInstance().log(this, "SM_DB", "unknown operation:" + kind);
            return false;
        }

        notifyTableChanged(table);
        return true;
    }

    /**
     * Copies every row of a remote table into the local table of the same definition.
     */
    private boolean syncRemoteTable(QueryDefinition table) {
        SqlClient client = new SqlClient(this, table);
        ArrayList<DataMap> rows = client.select(" * ", table.getFilter());
        if (rows == null) {
            return false;
        }

        SqliteTableHelper helper = new SqliteTableHelper(this, table);
        for (DataMap row : rows) {
            helper.saveRecord(row);
        }
        notifyTableChanged(table);
        return true;
    }

    /**
     * Lists the files of the table's Google Drive folder into the table, keyed by gdrive_id,
     * and removes the rows of files that are no longer there.
     */
    private boolean syncDriveFolder(QueryDefinition table) {
        String folderPath = table.getWhere();
        GoogleDriveHelper drive = new GoogleDriveHelper(this);
        String folderId = drive.resolveFolderId(folderPath);
        if (folderId == null) {
            return false;
        }

        List<com.google.api.services.drive.model.File> files =
                GoogleDriveHelper.listFiles("'" + folderId + "' in parents and trashed = false");
        if (files == null) {
            return false;
        }

        String folderName = folderPath.substring(folderPath.lastIndexOf('/') + 1);
        SqliteTableHelper helper = new SqliteTableHelper(this, table);
        ArrayList<String> present = new ArrayList<>();
        for (com.google.api.services.drive.model.File file : files) {
            DataMap row = new DataMap();
            row.put("uuid", file.getId());
            row.put("type", file.getFileExtension());
            row.put("name", file.getTitle());
            if (file.getCreatedDate() != null) {
                row.put("date", file.getCreatedDate().toStringRfc3339());
            }
            if (file.getFileSize() != null) {
                // in KB (rounded up), as the list labels it
                row.put("size", Long.toString((file.getFileSize() + 1023) / 1024));
            }
            row.put("parent_id", folderId);
            row.put("parent_name", folderName);
            row.put("gdrive_id", file.getId());
            row.put("mimetype", file.getMimeType());
            row.put("url", file.getWebContentLink());
            row.put("parent_path", folderPath);
            helper.saveRecord(row);
            present.add(file.getId());
        }
        helper.deleteNotIn("gdrive_id", present);

        notifyTableChanged(table);
        return true;
    }

    //******************************************************************************************************************************************************************
    // Table to table copy
    //******************************************************************************************************************************************************************//

    /**
     * Reads up to the mapping's limit of rows from the primary table, newest first by the
     * title column, and saves each into the secondary table. Each entry i turns key i (a
     * column of the source row or a literal) into column value i, using conversion code
     * index i. A source row whose column equals the value of a pair is skipped.
     */
    private void runSync(Builder mapping) {
        QueryDefinition source = mapping.getPrimary();
        QueryDefinition target = mapping.getSecondary();
        Session progress = mapping.config;

        try {
            ArrayList<DataMap> rows = readRows(source, mapping.getTitle(), mapping.getLimit());

            SqliteTableHelper targetTable = new SqliteTableHelper(this, target);
            ValueFormatter2 formatter = new ValueFormatter2(this, null);
            ArrayList<String> keys = mapping.getKeys();
            ArrayList<String> columns = mapping.getValues();
            ArrayList<Integer> codes = mapping.getIndexes();

            int done = 0;
            for (DataMap row : rows) {
                done++;
                if (isExcluded(row, mapping.getPairs())) {
                    continue;
                }

                DataMap record = new DataMap();
                for (int i = 0; i < keys.size(); i++) {
                    formatter.formatValue(record, row, keys.get(i), codes.get(i), columns.get(i));
                }
                targetTable.saveRecord(record);

                if (progress != null && done % 10 == 0) {
                    progress.timeout = (done * 100) / rows.size();
                    postEvent(progress);
                }
            }

            notifyTableChanged(target);
            postAll(mapping.events);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getInstance().log(this, "SM_DB", "sync failed:" + e.getMessage());
        } finally {
            if (progress != null) {
                progress.timeout = 100;
                progress.priority = 2;
                postEvent(progress);
            }
        }
    }

    private static boolean isExcluded(DataMap row, ArrayList<String[]> pairs) {
        for (String[] pair : pairs) {
            if (row.getString(pair[0]).equals(pair[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows of a content provider (a content:// address) or of a local table, ordered by the
     * given column descending. A limit of 0 or less reads every row.
     */
    private ArrayList<DataMap> readRows(QueryDefinition source, String orderColumn, int limit) {
        String order = null;
        if (orderColumn != null && orderColumn.length() > 0) {
            order = orderColumn + " DESC";
        }

        Cursor cursor;
        if (source.getSortOrder().startsWith("content://")) {
            cursor = getContentResolver().query(Uri.parse(source.getSortOrder()), null, null, null, order);
        } else {
            SqliteTableHelper helper = new SqliteTableHelper(this, source);
            String sql = "SELECT * FROM " + source.getFilter();
            if (order != null) {
                sql += " ORDER BY " + order;
            }
            cursor = helper.runRawQuery(sql, null);
        }

        ArrayList<DataMap> rows = new ArrayList<>();
        if (cursor == null) {
            return rows;
        }
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext() && (limit <= 0 || rows.size() < limit)) {
                DataMap row = new DataMap();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    //******************************************************************************************************************************************************************
    // Backup and server log
    //******************************************************************************************************************************************************************//

    private void runBackup(Link backup) {
        postAll(backup.messages);
        try {
            File backupFile = new File(backup.title);
            backupFile.getParentFile().mkdirs();
            FileUtils.copyFile(new File(backup.main.getString("local_path")), backupFile);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getInstance().log(this, "SM_DB", "backup failed:" + e.getMessage());
            return;
        }

        for (Object followUp : backup.events) {
            if (followUp instanceof DownloadEvent) {
                uploadFile((DownloadEvent) followUp);
            } else {
                postEvent(followUp);
            }
        }
    }

    private void uploadFile(DownloadEvent upload) {
        postAll(upload.messages);
        com.google.api.services.drive.model.File uploaded = null;
        try {
            uploaded = new GoogleDriveHelper(this).uploadToPath(upload.fileName, upload.folder, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uploaded != null) {
            postAll(upload.events);
        } else {
            DebugLog.getInstance().log(this, "SM_DB", "upload failed:" + upload.fileName);
        }
    }

    private void sendLog(ActionRequest request) {
        try {
            DataMap values = new DataMap();
            if (request.data != null) {
                values.putAll(request.data);
            }
            values.put("type", request.type);
            new SqlClient(this).sendUpdate(values, getTag() + "log.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //******************************************************************************************************************************************************************
    // Helpers
    //******************************************************************************************************************************************************************//

    private void notifyTableChanged(QueryDefinition table) {
        // The change time under the table's key is what a list checks on resume, as it missed
        // the refresh while paused.
        SecurePreferences.getInstance().putString(table.getSortOrder(), Long.toString(System.currentTimeMillis()));
        RefreshEvent refresh = new RefreshEvent();
        refresh.table = table.getSortOrder();
        postEvent(refresh);
    }

    private void postAll(ArrayList<?> events) {
        if (events != null) {
            for (Object event : events) {
                postEvent(event);
            }
        }
    }
}
