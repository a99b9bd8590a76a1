package uk.co.beltavex.androidlibrary.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.Empty;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.processing.ActionProcessor;

/*
* Service that runs the stored actions of the action table, one request at a time
* on its own thread.
*/
public class ActionService extends Service implements Handler.Callback {

    private HandlerThread workerThread;
    private Handler worker;

    public ActionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives as bus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_actions:onCreate");
        workerThread = new HandlerThread("ActionService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper(), this);
        BusProvider.getBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        workerThread.quit();
        super.onDestroy();
    }

    /**
     * Queues one pass over the action table.
     */
    public final void enqueue(Empty request) {
        worker.sendMessage(worker.obtainMessage(0, request));
    }

    @Override
    public boolean handleMessage(Message msg) {
        runActions();
        return true;
    }

    /**
     * Runs every action row that is neither disabled nor done, lowest priority value first.
     * The row's actionObject holds the serialized action map, which ActionProcessor carries
     * out; the row is then marked done (status 1).
     */
    private void runActions() {
        QueryDefinition actions = getDefaultDatabase();
        if (actions == null) {
            return;
        }

        try {
            SqliteTableHelper table = new SqliteTableHelper(this, actions);
            Cursor cursor = table.runRawQuery(
                    "SELECT * FROM " + actions.getFilter()
                            + " WHERE (disabled IS NULL OR disabled <> ?) AND (status IS NULL OR status <> ?)"
                            + " ORDER BY priority ASC",
                    new String[]{"1", "1"});

            ArrayList<DataMap> rows = new ArrayList<>();
            try {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    DataMap row = new DataMap();
                    for (int i = 0; i < names.length; i++) {
                        row.put(names[i], cursor.getString(i));
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }

            ActionProcessor processor = new ActionProcessor();
            for (DataMap row : rows) {
                DebugLog.getInstance().log(this, "SM_SERVICE", "action:" + row.getString("uuid"));
                try {
                    processor.process(this, DataMap.fromString(row.getString("actionObject")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                table.updateColumnWhere("status", "1", " uuid = ? ", new String[]{row.getString("uuid")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hooks for subclasses; the base versions return null.
     */
    public QueryDefinition getTable(String table) {
        return null;
    }

    public QueryDefinition getDefaultDatabase() {
        return null;
    }

    public String getCachePath() {
        return null;
    }
}
