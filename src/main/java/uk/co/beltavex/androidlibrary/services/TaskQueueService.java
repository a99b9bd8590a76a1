/*
 * Keeps a persistent queue of typed tasks in a SQLite table and runs them on worker threads,
 * moving each row through waiting, retry, in-progress, completed and failed states. Events
 * reaching handleEvent add tasks, report a task's completion or failure, reset the table, or ask
 * for a queue pass. processQueue picks due rows by priority and attempt time, checks each against
 * its parent dependency and its type's concurrency limit, and starts a task-specific runnable on
 * its own thread. Failed tasks are retried after a per-type delay until the retry limit, and an
 * alarm broadcast is set for the earliest retrying row. The limit maps filled in onCreate must
 * exist before any of this runs, and most table work is synchronized on the service instance.
 */
package uk.co.beltavex.androidlibrary.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.database.AppStarter;
import uk.co.beltavex.androidlibrary.database.DateStamp;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.DelayedEvent;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.backup.BackupManager;
import uk.co.beltavex.androidlibrary.backup.DownloadManager;
import uk.co.beltavex.androidlibrary.backup.ImageResizer;
import uk.co.beltavex.androidlibrary.backup.MessageSender;
import uk.co.beltavex.androidlibrary.backup.MmsManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

/*
* Service that stores, schedules and runs the queued tasks
* kept in the task table.
*/
public class TaskQueueService extends Service {

    /**
     * The state column holds one of these string values, and the SQL filters below compare against
     * them as text, so changing a value changes which stored rows match. STARTING is used only as
     * the conditional SQL key when a task enters progress; the row itself is then stored as
     * INPROGRESS.
     */
    private static final String TASK_STATE_FIELD = "state";
    private static final String TASK_STATE_IDLE = "STATE_WAITING";
    private static final String TASK_STATE_RETRY = "STATE_RETRY";
    private static final String TASK_STATE_INPROGRESS = "STATE_INPROGRESS";
    private static final String TASK_STATE_STARTING = "STATE_STARTING";
    private static final String TASK_STATE_COMPLETE = "STATE_COMPLETE";
    private static final String TASK_STATE_FAILED = "STATE_FAILED";
    private static final String TASK_STATE_INITIAL = "0";
    /**
     * Column compared with the current epoch milliseconds to decide whether a waiting or retry row
     * is due; rows where it is NULL or empty count as due at once.
     */
    private static final String TASK_ATTEMPT_FIELD = "time_attempt_execute";
    private static final String TASK_PRIORITY = "priority";
    private static final String TASK_FIELD = "task";
    private static final String UUID_FIELD = "uuid";
    /**
     * Holds the uuid of one parent task; a row whose value is not empty waits until that parent
     * completes, and is failed along with it.
     */
    private static final String DEPENDENT_FIELD = "dependancy";
    private static final String DATA_FIELD = "data_field";

    /**
     * Created on the first backup or restore task and reused after that.
     */
    BackupManager backupManager;

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onStartCommand
     * returns this value.
     */
    private int startMode = START_STICKY;

    private SqliteTableHelper taskTable;

    //local map of concurrent limits for event processing
    private Map<String, Integer> concurrencyLimits = new HashMap<>();
    /**
     * Failure count a task type may reach before it is failed for good; markTaskFailed compares
     * the incremented attempt count against it.
     */
    private Map<String, Integer> retryLimits = new HashMap<>();
    /**
     * Seconds from a failure to the next attempt, per task type; markTaskFailed falls back to 60
     * seconds when a type has no entry.
     */
    private Map<String, Integer> retryDelaySeconds = new HashMap<>();
    private Map<String, Integer> intervalSeconds = new HashMap<>();

    //set when the app is a debuggable build
    private boolean debugBuild;

    //task table definition and collection image processor
    private QueryDefinition tableInfo;
    /**
     * Created on the first collection update and reused after that.
     */
    private ImageResizer collectionProcessor;

    /**
     * Set only while runNextQueued starts the head runnable; see the comment there.
     */
    boolean processing = false;
    /**
     * Filled by enqueue and drained one item per runNextQueued call; the dispatch methods start
     * their threads directly and do not go through this list.
     */
    ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

    /**
     * Shared transfer helper, created on first use by whichever process method needs it first.
     */
    private DownloadManager fileTransfer = null;
    /**
     * Becomes true once reloadPendingTasks has cleaned the table; until then processQueue never
     * defers a nested call.
     */
    private boolean queueReady = false;
    /**
     * True while a processQueue pass is inside its try block; processQueue explains how this
     * interacts with the method lock.
     */
    private boolean queueRunning = false;
    /**
     * Set when a nested processQueue call arrives during a pass, so that the pass ends with
     * checkPendingItems and the request is not lost.
     */
    private boolean reprocessRequested = false;
    /**
     * Created on the first SMS or MMS send and reused after that.
     */
    private MessageSender messageSender = null;
    /**
     * Created on the first MMS queue task and reused after that.
     */
    private MmsManager mmsQueueProcessor = null;

    /**
     * Bound to the main looper; refresh events, notifications and postToMain objects are wrapped
     * in an EventPoster and run on the main thread through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TaskQueueService() {
    }

    /**
     * Returning null means clients cannot bind to the service; it only runs as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Bus registration comes first. The four limit maps are filled before reloadPendingTasks
        // and the queue thread run, because canStartTask and markTaskFailed read those maps and
        // would find no entries otherwise.
        super.onCreate();
        BusProvider.getBus().register(this);

        DateStamp dateStamp = new DateStamp(this);
        SqlUtils sqlUtils = new SqlUtils(this);
        ValueFormatter fm = new ValueFormatter(this);
        new AppStarter(this);

        SecurePreferences.getInstance().putString("43c98y3v938yqa3", "");

        DebugLog.getInstance().log(this, "SM_SERVICE", "service_db:onCreate");

        //Load the base file table
        tableInfo = getTaskTable();
        // getTaskTable is public and returns null in this class, so the table definition used here
        // is whatever an overriding subclass returns.
        taskTable = new SqliteTableHelper(this, tableInfo);

        //Set the local instance values for the task dispatcher
        concurrencyLimits.put("TASK_EXECUTE_SQL", -1);
        concurrencyLimits.put("TASK_DOWNLOAD_FILE", 10);
        concurrencyLimits.put("TASK_PROCESS_COLLECTION", 1);
        concurrencyLimits.put("TASK_SEND_MMS", 1);
        concurrencyLimits.put("TASK_SEND_SMS", 2);
        concurrencyLimits.put("TASK_UPLOAD_FILE", 1);
        concurrencyLimits.put("TASK_PROCESS_GDRIVE_COLLECTION", 1);
        concurrencyLimits.put("TASK_BACKUP_RESTORE", 1);
        concurrencyLimits.put("TASK_PROCESS_MMS_QUE", 1);

        // Example: a TASK_EXECUTE_SQL row with attempt count 0 goes to 1 on its first failure, and
        // 1 < 1 is false, so it fails for good at once; a TASK_SEND_SMS row stays in retry until
        // its count reaches 20.
        retryLimits.put("TASK_EXECUTE_SQL", 1);
        retryLimits.put("TASK_DOWNLOAD_FILE", 10);
        retryLimits.put("TASK_PROCESS_COLLECTION", 5);
        retryLimits.put("TASK_SEND_MMS", 20);
        retryLimits.put("TASK_SEND_SMS", 20);
        retryLimits.put("TASK_UPLOAD_FILE", 10);
        retryLimits.put("TASK_PROCESS_GDRIVE_COLLECTION", 5);
        retryLimits.put("TASK_BACKUP_RESTORE", 1);
        retryLimits.put("TASK_PROCESS_MMS_QUE", 30);

        // Multiplied by 1000 in markTaskFailed; a TASK_UPLOAD_FILE failure is next due 120 × 1000
        // = 120000 ms after the failure.
        retryDelaySeconds.put("TASK_EXECUTE_SQL", 10);
        retryDelaySeconds.put("TASK_DOWNLOAD_FILE", 60);
        retryDelaySeconds.put("TASK_PROCESS_COLLECTION", 10);
        retryDelaySeconds.put("TASK_SEND_MMS", 45);
        retryDelaySeconds.put("TASK_SEND_SMS", 45);
        retryDelaySeconds.put("TASK_UPLOAD_FILE", 120);
        retryDelaySeconds.put("TASK_PROCESS_GDRIVE_COLLECTION", 60);
        retryDelaySeconds.put("TASK_BACKUP_RESTORE", 120);
        retryDelaySeconds.put("TASK_PROCESS_MMS_QUE", 45);

        // Seconds per task type; 60 * 30 is 1800 seconds, thirty minutes.
        intervalSeconds.put("TASK_EXECUTE_SQL", 0);
        intervalSeconds.put("TASK_DOWNLOAD_FILE", 600);
        intervalSeconds.put("TASK_PROCESS_COLLECTION", 60);
        intervalSeconds.put("TASK_SEND_MMS", 300);
        intervalSeconds.put("TASK_SEND_SMS", 120);
        intervalSeconds.put("TASK_UPLOAD_FILE", 1200);
        intervalSeconds.put("TASK_PROCESS_GDRIVE_COLLECTION", 120);
        intervalSeconds.put("TASK_BACKUP_RESTORE", 60 * 30);
        intervalSeconds.put("TASK_PROCESS_MMS_QUE", 0);

        // The table cleanup runs before the queue thread starts, so no later pass sees rows left
        // in progress by an earlier run of the service.
        reloadPendingTasks();
        startQueueThread();

        // A DelayedEvent built with 0 and a 5000 ms delay is posted once the table and maps are
        // ready.
        DelayedEvent startEvent = new DelayedEvent(0);
        startEvent.delay = 5000L;
        BusProvider.getBus().post(startEvent);

        // Called last, so an override already finds the table and the limit maps in place.
        onQueueIdle();
    }

    /**
     * Public and empty, so a subclass can override it; onCreate calls it once, at the end of
     * startup.
     */
    public void onQueueIdle() {
        //override to process what should happen
    }

    /**
     * TalkToServerRunnable runs on a plain Thread, not on a QueueWorker like the task runnables.
     */
    private void startQueueThread() {
        TalkToServerRunnable runnable = new TalkToServerRunnable(this);
        new Thread(runnable).start();
    }

    /**
     * Runs once from onCreate, before any queue pass, to bring the table into a known state.
     */
    private synchronized void reloadPendingTasks() {
        taskTable.countEntriesInt();

        // Completed and failed rows left from earlier runs are deleted outright.
        ArrayList<String> filterList = new ArrayList<>();
        filterList.add(TASK_STATE_FAILED);
        filterList.add(TASK_STATE_COMPLETE);
        taskTable.deleteIn(TASK_STATE_FIELD, filterList);

        //Mark incompletes as idle
        taskTable.updateColumnWhere(
                TASK_STATE_FIELD,
                TASK_STATE_IDLE,
                " " + TASK_STATE_FIELD + " NOT IN ('" + TASK_STATE_COMPLETE + "','" + TASK_STATE_FAILED + "','" + TASK_STATE_IDLE + "') ",
                new String[]{});

        //Load Pending
        taskTable.selectRecordsOrdered(
                " * ",
                tableInfo.getFilter(),
                " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_IDLE + "','" + TASK_STATE_RETRY + "') " +
                        "AND (" + TASK_ATTEMPT_FIELD + " <'" + System.currentTimeMillis() + "' " +
                        "OR " + TASK_ATTEMPT_FIELD + " is NULL " +
                        "OR " + TASK_ATTEMPT_FIELD + " = '' )",
                " " + TASK_ATTEMPT_FIELD + " ASC ");
        // Set only after the cleanup, so processQueue's deferral of nested calls starts working
        // once the table is consistent.
        queueReady = true;
        notifyTableChanged(getTaskTable());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY is returned so the system restarts the service after a kill; on such a
        // restart the intent passed in may be null.
        super.onStartCommand(intent, flags, startId);
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_events:onStartCommand");
        return startMode;
    }

    @Override
    public void onDestroy() {
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_events:onDestroy");
        // Unregistered before super.onDestroy so no bus events reach the service once it is torn
        // down.
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Every task runnable is started here, each on a new QueueWorker built with the service and
     * the runnable; callers here ignore the returned thread.
     */
    private Thread startThread(Runnable r) {
        Thread outputThread = new QueueWorker(this, r);
        outputThread.start();
        return outputThread;
    }

    public final synchronized void runNextQueued() {
        // processing is cleared as soon as the worker thread has started, so it guards only the
        // start, not the whole run of the task. The head of pendingRunnables is taken off as it
        // starts, so a later call cannot start it a second time while it still runs.
        if (pendingRunnables.size() > 0 && !processing) {
            if (pendingRunnables.size() > 0) {
                processing = true;
                try {
                    Runnable r = pendingRunnables.remove(0);
                    if (r != null) {
                        startThread(r);
                    }
                } catch (IndexOutOfBoundsException e) {
                    processing = false;
                    e.printStackTrace();
                }
                processing = false;
            }
        }
    }

    /**
     * Not synchronized itself: it wraps the event in a TaskExecutor, appends it and calls
     * runNextQueued, which starts this runnable only if it is at the head of the list.
     */
    public final void enqueue(StatusEvent e) {
        Runnable r = new TaskExecutor(this, e);
        pendingRunnables.add(r);
        runNextQueued();
    }

    /**
     * Synchronized on the service like the table methods it calls, so events arriving from
     * different threads are handled one at a time. Always returns true. Any status not listed,
     * such as 2, falls to the default and runs a queue pass.
     */
    synchronized boolean handleEvent(StatusEvent e) {
        // The main-looper check only adds a log entry; handling is the same on any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DebugLog.getInstance().log(this, "SM_EVENT", "handleIncommingEventMessage");
        }
        // Type codes are 0 process queue, 1 add task, 3 completed, 10 failed, and 50 to 54 table
        // commands.
        switch (e.status) {

            //process queue
            case 0:
                processQueue();
                break;
            //add task
            case 1:
                tryAddTask(e);
                break;
            //task completed
            case 3:
                markTaskCompleted(e);
                break;
            //task failed
            case 10:
                markTaskFailed(e);
                break;
            //task state commands
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                applyStateCommand(e.status);
                break;
            default:
                processQueue();
                break;
        }

        return true;
    }

    /**
     * Every command ends with a refresh of the task table. Commands 50 and 51 only delete rows and
     * do not start a queue pass; 52, 53 and 54 run processQueue after their change.
     */
    private void applyStateCommand(int command) {
        switch (command) {
            case 50:
                //Remove every task
                taskTable.deleteAll();
                break;
            case 51:
                //Remove any failed records from the future que
                taskTable.deleteByColumn(TASK_STATE_FIELD, TASK_STATE_FAILED);
                break;
            case 52:
                //Reset every task to the waiting state
                taskTable.updateColumnWhere(
                        TASK_STATE_FIELD,
                        TASK_STATE_IDLE,
                        " " + TASK_STATE_FIELD + " NOT IN ('999999') ",
                        new String[]{});
                processQueue();
                break;
            case 53:
                //Remove completed records
                taskTable.deleteByColumn(TASK_STATE_FIELD, TASK_STATE_COMPLETE);
                processQueue();
                break;
            case 54:
                //Reset every task to the waiting state with a new attempt time
                taskTable.updateColumnWhere(
                        TASK_STATE_FIELD,
                        TASK_STATE_IDLE,
                        " " + TASK_STATE_FIELD + " NOT IN ('999999') ",
                        new String[]{});
                // Setting the attempt time to now as well makes every row pass the "attempt time
                // below now" filter on the next pass, once the clock has moved on.
                taskTable.updateColumnWhere(
                        TASK_ATTEMPT_FIELD,
                        Long.toString(System.currentTimeMillis()),
                        " " + TASK_STATE_FIELD + " NOT IN ('999999') ",
                        new String[]{});
                processQueue();
                break;
        }
        notifyTableChanged(getTaskTable());
    }

    /**
     * Called after each task state change and after a deferred queue pass. It requests a new pass
     * only when some due row has no dependency, and it keeps one alarm set for the earliest row in
     * retry.
     */
    private void checkPendingItems() {
        DebugLog.getInstance().log(this, "SM_EVENT", "checkIfItemsLeft");

        //Load Pending
        taskTable.selectRecords(
                " * ",
                tableInfo.getFilter());
        // Same due filter as processQueue plus an empty dependency, so rows still waiting on a
        // parent do not set off passes on their own.
        ArrayList<DataMap> pendingTasks = taskTable.selectRecordsOrdered(
                " * ",
                tableInfo.getFilter(),
                " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_IDLE + "','" + TASK_STATE_RETRY + "') " +
                        "AND (" + TASK_ATTEMPT_FIELD + " <'" + System.currentTimeMillis() + "' " +
                        "OR " + TASK_ATTEMPT_FIELD + " is NULL " +
                        "OR " + TASK_ATTEMPT_FIELD + " = '' ) " +
                        "AND (" + DEPENDENT_FIELD + " IS NULL OR " + DEPENDENT_FIELD + " = '' ) ",
                " " + TASK_ATTEMPT_FIELD + " ASC ");
        if (pendingTasks.size() > 0) {
            // Posts a request on the bus rather than calling processQueue, so no nested pass
            // starts inside the current synchronized call.
            requestQueueProcessing();
        }

        //Schedule an alarm for the next task waiting to retry
        ArrayList<DataMap> waitingTasks = taskTable.selectRecordsOrdered(
                " * ",
                tableInfo.getFilter(),
                " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_RETRY + "') ",
                " " + TASK_ATTEMPT_FIELD + " ASC ");
        if (waitingTasks.size() > 0) {

            // Fallback 30 seconds from now (30 × 1000 ms), kept when the earliest row's attempt
            // value is missing or not a number and Long.parseLong throws.
            long setFor = System.currentTimeMillis() + (1000 * 30);
            try {
                DataMap nextTask = waitingTasks.get(0);
                setFor = Long.parseLong(nextTask.getString(TASK_ATTEMPT_FIELD));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setAlarm(setFor, "uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_TASK");
        }
    }

    private void setAlarm(long when, String action) {
        // The pattern hh gives a 12-hour clock with no AM/PM marker, so the logged time alone does
        // not tell morning from evening.
        DebugLog.getInstance().log(this, "SM_EVENT", "setAlarm:" + action + " for " + Long.toString(when) + " / " + new SimpleDateFormat("hh-mm-ss").format(new Date(when)));

        // 43200000 ms is 12 hours (12 × 60 × 60 × 1000), the repeat interval for the inexact
        // alarm.
        Long timerInterval = 43200000L;

        // Stores when the next alarm will fire, in epoch milliseconds.
        SecurePreferences.getInstance().putLong("service_action_intent_next_timestamp", when);

        Intent intent = new Intent();
        intent.setAction(action);
        // The broadcast carries a StatusEvent with status 0 as JSON under PROCESSING_EVENT; 0 is
        // the code handleEvent maps to a queue pass.
        StatusEvent e = new StatusEvent();
        e.status = 0;
        intent.putExtra("PROCESSING_EVENT", e.toDataMap().toJsonObject());

        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent matching this
        // one is cancelled, so each call replaces the previous alarm for the same action instead
        // of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // When TIMER_PRECISION reads 0 the alarm repeats inexactly every 12 hours starting at
        // when; any other value sets a single alarm at when. RTC_WAKEUP uses wall-clock time and
        // wakes the device.
        if (SecurePreferences.getInstance().getIntOrNegative("TIMER_PRECISION") == 0) {
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, timerInterval, pendingIntent);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
    }

    /**
     * Static so it needs no instance state: it only posts a status 0 event with a 500 ms delay on
     * the bus.
     */
    private static void requestQueueProcessing() {
        StatusEvent n = new StatusEvent();
        n.status = 0;
        n.delay = 500L;
        BusProvider.getBus().post(n);

    }

    /**
     * Mark a task as being in progress on the main tasks table
     *
     * @param e Task to update state on
     */
    private synchronized void markTaskInProgress(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "mark_task_as_inProgress:" + e.task);


        // The whole event is written back with updateRecord, so the row takes the in-progress
        // state, an attempt time of now and a cleared dependency.
        e.state = TASK_STATE_INPROGRESS;
        e.timeAttempt = Long.toString(System.currentTimeMillis());
        e.dependency = "";
        taskTable.updateRecord(e.toDataMap());

        //run the conditional statements for the starting state
        executeConditionalSql(e.uuid, TASK_STATE_STARTING);

        notifyTableChanged(getTaskTable());
        // Runs after the update, so the next-pass check and the retry alarm already see this row
        // as in progress.
        checkPendingItems();
    }

    /**
     * Mark a task record as failed on the main task table
     * temporarily set it into a retry mode or fail it
     * permanently.
     */
    private synchronized void markTaskFailed(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "mark_task_as_failed:" + e.task);

        // The row is read again by uuid, so the attempt count and task type come from the table,
        // not from the event passed in; a uuid with no row is ignored.
        StatusEvent updated = findTaskByUuid(e.uuid);
        if (updated != null) {

            updated.attempts++;

            //check retry limits to see if we continue...
            if (updated.attempts < retryLimits.get(updated.task)) {
                updated.state = TASK_STATE_RETRY;
            } else {
                // The notification id is random; postNotification would pick another if it came
                // out as 0.
                postNotification(
                        "Failed : " + updated.task,
                        "Task has failed, check event que for more info!",
                        new Random(System.currentTimeMillis()).nextInt(9999999));

                updated.state = TASK_STATE_FAILED;
                // A permanent failure cascades down to every unfinished task that depends on this
                // one.
                failDependentTasks(updated.uuid);
            }

            //The new time and interval since last attempt to process
            updated.timeAttempt = Long.toString(System.currentTimeMillis());
            // One-minute default, kept when retryDelaySeconds has no entry for the type and
            // unboxing the null value throws.
            long nextTime = 1000 * 60 + System.currentTimeMillis();
            try {
                int delay = retryDelaySeconds.get(updated.task);
                long current = System.currentTimeMillis();
                // Int arithmetic on the delay: TASK_DOWNLOAD_FILE with 60 gives now + 60000 ms.
                nextTime = current + (delay * 1000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // timeAttempt is set to now; the computed due time goes into nextAttempt.
            updated.timeAttempt = Long.toString(System.currentTimeMillis());
            updated.nextAttempt = Long.toString(nextTime);
            taskTable.updateRecord(updated.toDataMap());

            notifyTableChanged(getTaskTable());

            //run the conditional statements for the new state
            executeConditionalSql(e.uuid, updated.state);

            // Runs after the conditional SQL is posted, so an alarm is set for this row if it went
            // to retry.
            checkPendingItems();
        }
    }

    /**
     * Fails every unfinished row whose dependency column holds this uuid, then recurses into each
     * of them, so a whole chain fails. Example: C depends on B and B on A; failing A fails B, then
     * C.
     */
    private synchronized void failDependentTasks(String uuid) {
        ArrayList<DataMap> pendingTasks = taskTable.selectRecordsWhere(
                " * ",
                tableInfo.getFilter(),
                " " + DEPENDENT_FIELD + " IN (" + sqlLiteral(uuid) + ") " +
                        "AND " + TASK_STATE_FIELD + " NOT IN ('" + TASK_STATE_COMPLETE + "') ");

        if (pendingTasks != null || pendingTasks.size() > 0) {
            for (DataMap dm : pendingTasks) {
                StatusEvent nextEvent = new StatusEvent();
                nextEvent.fromDataMap(dm);
                // 9999 attempts is above every retry limit in the map, so a later markTaskFailed
                // on this row still finds the count exhausted.
                nextEvent.attempts = 9999;
                nextEvent.state = TASK_STATE_FAILED;
                taskTable.updateRecord(nextEvent.toDataMap());
                // Each child gets its own FAILED conditional SQL, as if it had failed by itself.
                executeConditionalSql(nextEvent.uuid, TASK_STATE_FAILED);
                failDependentTasks(nextEvent.uuid);
            }
        }
    }

    /**
     * Mark a task as having completed successfully in the main
     * task table.
     * Reset any dependencies that rely on the parent uuid key
     * as a condition to run and notify any listeners that data
     * has changed
     *
     * @param e Task to update completed state on
     */
    private synchronized void markTaskCompleted(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "mark_task_as_completed:" + e.task);
        StatusEvent updated = findTaskByUuid(e.uuid);
        if (updated != null) {

            //Mark parent as completed
            updated.state = TASK_STATE_COMPLETE;
            // The parent is stored as completed before its children are released, so canStartTask
            // finds no unfinished parent for them afterwards.
            taskTable.updateRecord(updated.toDataMap());

            //Reset any dependencies from this task uuid
            resetDependentTasks(updated.uuid);

            notifyTableChanged(getTaskTable());

            //run the conditional statements for the completed state
            executeConditionalSql(e.uuid, TASK_STATE_COMPLETE);

            checkPendingItems();
        }
    }

    /**
     * Remove uuid from any child tasks that contain it's uuid in their dependency
     * fields
     *
     * @param uuid Uuid to remove from dependant children
     */
    private void resetDependentTasks(String uuid) {

        // Only waiting and retry children are released; children in any other state keep the uuid
        // in their dependency column.
        ArrayList<DataMap> pendingTasks = taskTable.selectRecordsWhere(
                " * ",
                tableInfo.getFilter(),
                " " + DEPENDENT_FIELD + " IN (" + sqlLiteral(uuid) + ") " +
                        "AND " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_IDLE + "','" + TASK_STATE_RETRY + "') ");

        if (pendingTasks != null || pendingTasks.size() > 0) {
            for (DataMap dm : pendingTasks) {
                StatusEvent nextEvent = new StatusEvent();
                nextEvent.fromDataMap(dm);
                nextEvent.dependency = "";
                taskTable.updateRecord(nextEvent.toDataMap());
            }
        }
    }

    /**
     * Find the event based on it's uuid key
     * in the main task database
     *
     * @param uuid Uuid of the task record
     * @return the task, or null when no record was found
     */
    private StatusEvent findTaskByUuid(String uuid) {
        DataMap record = taskTable.findByColumn(UUID_FIELD, uuid);

        StatusEvent result = null;
        // A record with no entries counts as not found, the same as null.
        if (record != null && record.hasEntries()) {
            result = new StatusEvent();
            result.fromDataMap(record);
        }
        return result;
    }

    /**
     * Execute conditional sql statements relating to this uuid key.
     *
     * @param uuid      Uuid of task record to run conditionals for
     * @param condition Condition to run (inprogress, completed, failed etc)
     */
    private void executeConditionalSql(String uuid, String condition) {
        // Reads the row again so the conditions stored in the table are used, not those on a
        // caller's event.
        DataMap record = taskTable.findByColumn(UUID_FIELD, uuid);
        if (record != null && record.hasEntries()) {

            StatusEvent updated = new StatusEvent();
            updated.fromDataMap(record);

            // The length test skips null and short text such as "{}", whose length is 2, before
            // any JSON parsing.
            if (updated.conditions != null && updated.conditions.length() > 2) {
                DataMap conditions = new DataMap();
                conditions.parseJson(updated.conditions);
                // Only conditions whose _type is CONDITIONAL_SQL are run; any other type is
                // ignored.
                if (conditions.getString("_type").contentEquals("CONDITIONAL_SQL")) {
                    // The list is keyed by the state string, so for a completed task the entries
                    // under "STATE_COMPLETE" are posted, each with its own table and statement, in
                    // list order.
                    ArrayList<DataMap> matchingConditions = conditions.getRecords(condition);
                    for (DataMap c : matchingConditions) {
                        String table = c.getString("table");
                        String sql = c.getString("statement");
                        postRawSql(table, sql);
                    }
                }
            }
        }
    }

    /**
     * Post a raw sql statement to the queue to run locally
     *
     * @param table Table id the statement runs against
     * @param sql   Statement to run
     */
    private void postRawSql(String table, String sql) {
        SqlOperation statement = new SqlOperation();
        statement.source = "service_events:conditional_sql";
        statement.operation = "EXECUTE_SQL_RAW";
        statement.rawSql = sql;
        // The listener is the table definition that getTable returns for the id; getTable returns
        // null in this class.
        statement.listener = getTable(table);
        BusProvider.getBus().post(statement);
    }

    /**
     * Check to see if we can run this task based on
     * queued limits and dependend tasks
     *
     * @param e   Event to check
     * @param bmp is this a real request or an info check
     * @return pass or fail
     */
    private synchronized boolean canStartTask(StatusEvent e, boolean bmp) {
        // Looks up the parent named by this event's dependency, but only if that parent is still
        // unfinished.
        ArrayList<DataMap> pendingTasks = taskTable.selectRecordsWhere(
                " * ",
                tableInfo.getFilter(),
                " " + UUID_FIELD + " IN (" + sqlLiteral(e.dependency) + ") " +
                        "AND " + TASK_STATE_FIELD + " NOT IN ('" + TASK_STATE_COMPLETE + "') ");
        // While an unfinished parent exists the task never starts: a failed parent fails this task
        // as well, whatever bmp is, and any other parent state falls through to the false at the
        // end.
        if (pendingTasks.size() > 0) {
            //a failed dependency fails this task too
            for (DataMap dm : pendingTasks) {
                if (dm.getString(TASK_STATE_FIELD).equalsIgnoreCase(TASK_STATE_FAILED)) {

                    markTaskFailed(e);

                    return false;
                }
            }
        } else {

            //not already in progress
            ArrayList<DataMap> inProgress = taskTable.selectRecordsWhere(
                    " * ",
                    tableInfo.getFilter(),
                    " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_INPROGRESS + "') " +
                            "AND " + UUID_FIELD + " IN (" + sqlLiteral(e.uuid) + ")");

            // The same uuid already in progress is never started a second time.
            if (inProgress.size() != 0) {

                return false;
            } else {

                // Counts in-progress rows of the same task type to compare against that type's
                // concurrency limit.
                inProgress = taskTable.selectRecordsOrdered(
                        " * ",
                        tableInfo.getFilter(),
                        " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_INPROGRESS + "') " +
                                "AND " + TASK_FIELD + " IN (" + sqlLiteral(e.task) + ")",
                        " " + TASK_PRIORITY + ", " + TASK_ATTEMPT_FIELD + " ASC ");

                // Kept at 1 when the type has no entry and unboxing the null value throws.
                int concurrentLimit = 1;
                try {
                    concurrentLimit = concurrencyLimits.get(e.task);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Example: with TASK_DOWNLOAD_FILE limit 10 and nine downloads running, 9 < 10
                // lets one more start; at ten the task waits for a later pass.
                if (inProgress.size() < concurrentLimit) {
                    //status to in progress
                    if (bmp) {
                        markTaskInProgress(e);
                    }

                    return true;
                } else {

                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Sets a reprocess flag and returns if already running.
     * Otherwise loads the waiting and retry records that are due
     * from the main task table and dispatches each one that can
     * start to its processing thread.
     */
    public final synchronized void processQueue() {
        DebugLog.getInstance().log(this, "SM_EVENT", "process_que");

        // The method is synchronized and Java monitors are reentrant, so this check can only find
        // a pass running when processQueue is reached again on the same thread during a pass. That
        // nested call just sets the flag; the outer pass handles it at the end. Before
        // reloadPendingTasks sets queueReady, nested calls run a full pass instead.
        if (queueRunning && queueReady) {

            reprocessRequested = true;

            return;
        } else {

            queueRunning = true;
        }

        // The finally block clears queueRunning even if a query or a dispatch throws, so later
        // passes are never blocked.
        try {
        taskTable.countEntriesInt();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DebugLog.getInstance().log(this, "", "adfaf");
        }
        ArrayList<DataMap> pendingQue = taskTable.selectRecords(
                " * ",
                tableInfo.getFilter());

        //Load Pending
        pendingQue = taskTable.selectRecordsOrdered(
                " * ",
                tableInfo.getFilter(),
                " " + TASK_STATE_FIELD + " IN ('" + TASK_STATE_IDLE + "','" + TASK_STATE_RETRY + "') " +
                        "AND (" + TASK_ATTEMPT_FIELD + " <'" + System.currentTimeMillis() + "' " +
                        "OR " + TASK_ATTEMPT_FIELD + " is NULL " +
                        "OR " + TASK_ATTEMPT_FIELD + " = '' )",
                " " + TASK_PRIORITY + ", " + TASK_ATTEMPT_FIELD + " ASC ");
        DebugLog.getInstance().log(this, "SM_EVENT", "process_que size:" + Integer.toString(pendingQue.size()));

        for (DataMap dm : pendingQue) {

            StatusEvent topPriority = new StatusEvent();
            topPriority.fromDataMap(dm);
            DebugLog.getInstance().log(this, "SM_EVENT", "process_que:request:" + topPriority.task);

            // Each row is probed first, then checked again with marking by its dispatch method.
            // Because rows are handled in order and each dispatch raises the in-progress count, a
            // later row of the same type sees that count: three due SMS rows with none running
            // start two, and the third waits.
            if (canStartTask(topPriority, false)) {

                DebugLog.getInstance().log(this, "SM_EVENT", "process_que:init:" + topPriority.task);

                if (topPriority.task.equals("TASK_SEND_MMS")) {
                    dispatchMms(topPriority);
                } else if (topPriority.task.equals("TASK_SEND_SMS")) {
                    dispatchSms(topPriority);
                } else if (topPriority.task.equals("TASK_DOWNLOAD_FILE")) {
                    dispatchDownload(topPriority);
                } else if (topPriority.task.equals("TASK_UPLOAD_FILE")) {
                    dispatchUpload(topPriority);
                } else if (topPriority.task.equals("TASK_PROCESS_GDRIVE_COLLECTION")) {
                    dispatchGdrive(topPriority);
                } else if (topPriority.task.equals("TASK_BACKUP_RESTORE")) {
                    dispatchBackup(topPriority);
                } else if (topPriority.task.equals("TASK_PROCESS_COLLECTION")) {
                    dispatchCollection(topPriority);
                } else if (topPriority.task.equals("TASK_PROCESS_MMS_QUE")) {
                    dispatchMmsQueue(topPriority);
                } else if (topPriority.task.equals("TASK_EXECUTE_SQL")) {
                }
            }
        }

        } finally {
            queueRunning = false;
        }

        // Runs outside the finally block, after queueRunning is cleared, so the check may post a
        // fresh pass.
        if (reprocessRequested) {
            reprocessRequested = false;
            checkPendingItems();
        }
    }

    /**
     * Each dispatch method checks again with bmp true, which marks the row in progress, and then
     * starts its runnable straight away on a QueueWorker.
     */
    private void dispatchBackup(StatusEvent e) {
        if (canStartTask(e, true)) {
            enqueueRunnable(new ValidateAndRunTask(this, e, e));
        }
    }

    private void dispatchCollection(StatusEvent e) {
        if (canStartTask(e, true)) {
            enqueueRunnable(new CollectionTaskRunnable(this, e, e));
        }
    }

    private void dispatchGdrive(StatusEvent e) {
        if (canStartTask(e, true)) {
            enqueueRunnable(new GdriveCollectionTaskRunnable(this, e, e));
        }
    }

    private void dispatchUpload(StatusEvent e) {
        if (canStartTask(e, true)) {
            enqueueRunnable(new UploadTaskRunnable(this, e, e));
        }
    }

    private void dispatchDownload(StatusEvent e) {
        if (canStartTask(e, true)) {
            enqueueRunnable(new DownloadTaskRunnable(this, e, e));
        }
    }

    private void dispatchSms(StatusEvent e) {
        if (canStartTask(e, true)) {
            // The SMS runnable gets only the service and the event, unlike the collection and
            // transfer runnables, which get the event twice.
            enqueueRunnable(new SmsTaskRunnable(this, e));
        }
    }

    private void dispatchMms(StatusEvent e) {
        if (canStartTask(e, true)) {

            enqueueRunnable(new ProcessRecordRunnable(this, e));
        }
    }

    private void dispatchMmsQueue(StatusEvent e) {
        if (canStartTask(e, true)) {

            enqueueRunnable(new ProcessRecordFallbackRunnable(this, e));
        }
    }


    //******************************************************************************************************************************************************************
    // Backup task
    //******************************************************************************************************************************************************************//
    final boolean processBackupTask(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_BACKUP:" + e.uuid);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            DebugLog.getInstance().log(this, "", "adfaf");
        }

        try {

            if (backupManager == null) {
                backupManager = new BackupManager(getApplicationContext());
            }

            if (fileTransfer == null) {
                fileTransfer = new DownloadManager(this);
            }

            // The task key chooses the mode: exactly "RESTORE" restores, and any other key backs
            // up.
            if (e.key.contentEquals("RESTORE")) {
                DataMap fileSet = DataMap.fromJson(e.params);
                String fileUrl = fileSet.getString("url");
                // The download target is a fixed file name under the external storage directory
                // joined with getStoragePath().
                String localPath = Environment.getExternalStorageDirectory() + getStoragePath() + "temp_restore.smbackup";

                Session transfer = new Session();
                // Random session seed in the range 0 to 9999998.
                transfer.seed = new Random(System.currentTimeMillis()).nextInt(9999999);
                transfer.title = e.uuid;
                transfer.text = "Restore";
                transfer.detail = "Downloading";
                transfer.retries = 1;
                transfer.timeout = 1;
                BusProvider.getBus().post(transfer);
                // RestoreMessageCallback gets the local path, the session and the event, so it can
                // act on the file once the download ends.
                fileTransfer.downloadFile(
                        fileUrl,
                        localPath,
                        transfer,
                        e.uuid,
                        new RestoreMessageCallback(
                                this,
                                localPath,
                                transfer,
                                e));
            } else {

                DataMap taskParams = DataMap.fromJson(e.params);

                Session transfer = new Session();
                transfer.seed = new Random(System.currentTimeMillis()).nextInt(9999999);
                transfer.title = e.uuid;
                transfer.text = "Start";
                transfer.retries = 1;
                transfer.timeout = 1;

                BusProvider.getBus().post(transfer);

                DataMap columnInfo = null;

                // Preferences are included only when the params hold preferences equal to 1.
                boolean hasPreferences = taskParams.getInt("preferences") == 1;

                String targetDatabase = taskParams.getString("local_path");
                String targetLocation = taskParams.getString("remote_path");

                ArrayList<String> allFields = taskParams.getKeys();

                //Collect the database keys switched on for the backup
                ArrayList<String> neededTables = new ArrayList<>();
                // Only keys starting with DB_ whose value is exactly "1" are kept. Example:
                // {"DB_notes":"1","DB_media":"0"} keeps only DB_notes.
                for (String s : allFields) {
                    if (s.startsWith("DB_")) {
                        String value = taskParams.getString(s);
                        if (value.contentEquals("1")) {
                            neededTables.add(s);
                        }
                    }
                }

                ArrayList<SettingsConfig> collectedTables = new ArrayList<>();
                for (String s : neededTables) {
                    // getColumnData returns null in this class, so each entry here is whatever an
                    // overriding subclass returns for that key.
                    collectedTables.add(getColumnData(s));
                }

                if (hasPreferences) {
                    columnInfo = getPreferencesRecord();
                }

                backupManager.setBackupDirectory(Environment.getExternalStorageDirectory() + getStoragePath());
                // The backup goes to the local_path taken from the params, and the same path is
                // uploaded to remote_path at the end.
                backupManager.backupDatabases(collectedTables, columnInfo, targetDatabase, transfer);

                //Gdrive merge
                backupManager.getBackupData().writeFiles();

                // The session posted earlier is the same object; its fields are updated here for
                // the upload step.
                transfer.title = e.uuid;
                transfer.text = "Uploading";
                transfer.detail = "Please wait...";
                transfer.timeout = 0;
                transfer.retries = 1;

                // The statement is attached to the session's events instead of being posted now.
                // The same toast, titled with the task uuid, is added to both the success and the
                // failure lists.
                SqlOperation statement = new SqlOperation();
                statement.operation = "REMOTE_SYNC_GDRIVE";
                statement.listener = getItemTable();
                Toast2 notitication = new Toast2();
                notitication.title = e.uuid;
                notitication.positiveLabel = "Backup Done";
                notitication.negativeLabel = "The Backup Operation Completed";
                notitication.color = 2948761;
                statement.toasts.add(notitication);
                Toast2 toast = new Toast2();
                toast.title = e.uuid;
                toast.type = 2;
                statement.successToasts.add(toast);
                statement.failureToasts.add(toast);

                transfer.events.add(statement);

                fileTransfer.uploadFile(
                        targetDatabase,
                        targetLocation,
                        transfer);
            }
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            // Marked failed here as well as returning false, so the retry count goes up even if
            // the caller ignores the result.
            markTaskFailed(e);
            return false;
        } finally {
            logEvent("GDRIVE", e.key);
        }

        return true;
    }

    //******************************************************************************************************************************************************************
    // Download
    //******************************************************************************************************************************************************************//

    final boolean processDownloadTask(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_DOWNLOAD_FILE:" + e.uuid);

        boolean result = true;
        try {
            DataMap info = DataMap.fromJson(e.params);
            String parentSession = e.key;
            if (fileTransfer == null) {
                fileTransfer = new DownloadManager(this);
            }
            Session transfer = new Session();
            transfer.seed = new Random(System.currentTimeMillis()).nextInt(99999999);
            transfer.title = parentSession;
            transfer.detail = "Downloading";
            transfer.retries = 1;
            fileTransfer.downloadFile(info.getString("source"), info.getString("destination"), transfer, e.uuid);
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            result = false;
        }

        return result;
    }

    //******************************************************************************************************************************************************************
    // Collection processing
    //******************************************************************************************************************************************************************//

    final boolean processCollectionUpdate(StatusEvent e) {
        boolean result = true;

        if (collectionProcessor == null) {
            collectionProcessor = new ImageResizer(this);
        }

        try {
            DataMap payload = DataMap.fromJson(e.params);
            DataMap target = DataMap.fromJson(e.key);
            QueryDefinition table = getTable(target.getString("tableid"));

            SqliteTableHelper m = new SqliteTableHelper(this, table);
            DataMap id = m.findByColumn(target.getString("uuid_field"), payload.getString(target.getString("source_field")));

            DataMap resized = collectionProcessor.resizeImages(id, target);

            m.updateRecord(resized);


        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            result = false;
        }

        return result;
    }

    //******************************************************************************************************************************************************************
    // Gdrive Collection processing
    //******************************************************************************************************************************************************************//
    final boolean processGdriveCollection(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_PROCESS_GDRIVE_COLLECTION:" + e.uuid);
        boolean result = true;
        try {
            String key = e.key;
            DataMap payload = DataMap.fromJson(e.params);


            QueryDefinition table = getCollectionTable();
            // When the params carry nothing, the collection row whose uuid_field column equals the
            // task key is loaded instead.
            if (!payload.hasEntries()) {

                SqliteTableHelper finder = new SqliteTableHelper(this, table);
                payload = finder.findByColumn("uuid_field", key);
            }
            if (payload == null) {
                return false;
            }

            if (fileTransfer == null) {
                fileTransfer = new DownloadManager(this);
            }
            // computeTotalSize returns the payload that is summed, downloaded and posted from here
            // on.
            payload = fileTransfer.computeTotalSize(payload);

            ArrayList<FileInfo> collectionInfo = payload.getItems(DATA_FIELD);
            int estimatedSize = 0;
            for (FileInfo f : collectionInfo) {
                estimatedSize += f.size;
            }

            //Download the files locally when the size policy allows it
            int downloadPolicy = SecurePreferences.getInstance().getIntOrNegative("MEDIA_AUTODOWNLOAD_SIZE");
            String collectionPath = SecurePreferences.getInstance().getString("MEDIA_COLLECTIONS_PATH");
            if (collectionPath == null || collectionPath.length() == 0) {
                collectionPath = getCollectionsPath();
            }
            // Policy -1 never downloads, 0 always downloads, and any other value downloads only
            // below it. Example: with 5000000, a collection of 3000000 downloads and one of
            // 6000000 does not.
            if (downloadPolicy != -1 && (downloadPolicy == 0 || estimatedSize < downloadPolicy)) {
                for (int i = 0; i < collectionInfo.size(); i++) {

                    String localFile = DownloadManager.downloadToExternalStorage(
                            collectionInfo.get(i).remoteUrl,
                            collectionPath,
                            collectionInfo.get(i).fileName);
                    // Each downloaded file records its local path and a localOwnership of "no".
                    collectionInfo.get(i).localPath = localFile;
                    collectionInfo.get(i).localOwnership = "no";
                }
                payload.putItems(DATA_FIELD, collectionInfo);
            }

            // Posted whether or not the files were downloaded, so the row gets the computed sizes
            // either way.
            SqlOperation statement = new SqlOperation();
            statement.source = "service_events:process_TASK_PROCESS_GDRIVE_COLLECTION";
            statement.operation = "RECORD_UPDATE_OR_INSERT";
            statement.listener = getCollectionTable();
            statement.params = payload;
            BusProvider.getBus().post(statement);

        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            result = false;
        } finally {
            logEvent("GDRIVE", "PROCESS_COLLECTION");
        }

        return result;
    }


    //******************************************************************************************************************************************************************
    // Gdrive Upload individual file from collection
    //******************************************************************************************************************************************************************//
    final boolean processUploadFromCollection(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_UPLOAD_FILE_FROM_COLLECTION:" + e.uuid);

        boolean result = false;
        try {

            DataMap collectionInfo = DataMap.fromJson(e.params);
            QueryDefinition collection = getTable(collectionInfo.getString("tableid"));
            SqliteTableHelper finder = new SqliteTableHelper(this, collection);
            DataMap collectionRecord = finder.findByColumn(collectionInfo.getString("uuid_field"), e.key);

            if (collectionRecord != null) {
                if (fileTransfer == null) {
                    fileTransfer = new DownloadManager(this);
                }

                Session transfer = new Session();
                transfer.seed = new Random(System.currentTimeMillis()).nextInt(9999999);
                transfer.title = e.key;
                transfer.text = "File Upload";
                transfer.detail = "Upload Starting";
                transfer.retries = 1;

                DataMap updateResults = fileTransfer.uploadFiles(
                        collectionInfo,
                        collectionRecord,
                        transfer);

                if (updateResults != null) {
                    SqlOperation statement = new SqlOperation();
                    statement.source = "service_events:process_TASK_UPLOAD_FILE_FROM_COLLECTION";
                    statement.operation = "RECORD_UPDATE_OR_INSERT";
                    statement.listener = getCollectionTable();
                    statement.params = updateResults;
                    BusProvider.getBus().post(statement);

                    result = true;
                }
            }
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            result = false;
        } finally {
            logEvent("GDRIVE", "UPLOAD_COLLECTION");
        }

        return result;
    }

    //******************************************************************************************************************************************************************
    // MMs Send
    //******************************************************************************************************************************************************************//
    final boolean processSendMms(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_SEND_MMS:" + e.uuid);

        boolean result = false;
        try {
            if (messageSender == null) {
                messageSender = new MessageSender(this);
            }

            DataMap message = DataMap.fromJson(e.params);

            SqliteTableHelper m = new SqliteTableHelper(getApplicationContext(), getCollectionTable());

            DataMap attachments = m.findByColumn("uuid_field", message.getString("attachments_uuid"));

            messageSender.sendMms(message, e.uuid, attachments);
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            markTaskFailed(e);
            result = false;
        } finally {
            logEvent("Message", DataMap.fromJson(e.params).getString("type"));
        }

        return result;
    }


    //******************************************************************************************************************************************************************
    // SMS Send
    //******************************************************************************************************************************************************************//
    final boolean processSendSms(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_SEND_SMS:" + e.uuid);
        boolean result = false;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.getInstance().log(this, "SM_DB", "restoreDatabase");
            }

            boolean debugNoSend = SecurePreferences.getInstance().getBoolean("DEBUG_NO_SENDING", false);

            // With DEBUG_NO_SENDING set, the task is marked completed without sending; the finally
            // block still logs the message type.
            if (debugNoSend) {
                markTaskCompleted(e);
                return true;
            }

            DataMap cancel = new DataMap();
            cancel.parseJson(e.payload);

            if (messageSender == null) {
                messageSender = new MessageSender(this);
            }

            DataMap message = new DataMap();
            message.parseJson(e.params);

            QueryDefinition sqlInfo = getTable(e.key);
            return messageSender.sendSms(sqlInfo, message, e.uuid, getCollectionTable());
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            markTaskFailed(e);
            result = false;
        } finally {
            logEvent("Message", DataMap.fromJson(e.params).getString("type"));
        }


        return result;
    }

    /**
     * Works through one MMS queue table, named by the task key, against the record id in the
     * payload. An empty queue completes the task and returns true. Otherwise only the first open
     * row is handed to the MMS manager, and false is returned.
     */
    final boolean processMmsQueue(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "process_TASK_PROCESS_MMS_QUE:" + e.uuid);
        boolean result = false;

        try {
            if (mmsQueueProcessor == null) {
                mmsQueueProcessor = new MmsManager(this);
            }

            QueryDefinition mmsTable = getTable(e.key);
            String mmsRecordId = e.payload;

            SqliteTableHelper queueTable = new SqliteTableHelper(this, mmsTable);
            // Rows whose status is COMPLETED, DONE or FAILED are left out; every other status
            // counts as still open.
            ArrayList<DataMap> mmsQue = queueTable.selectRecordsWhere(
                    " * ",
                    mmsTable.getFilter(),
                    " status NOT IN ('COMPLETED','DONE','FAILED') ");

            if (mmsQue == null || mmsQue.size() == 0) {
                markTaskCompleted(e);
                result = true;
            } else {

                //Only download when the MMS settings are filled in
                String mmsc = SecurePreferences.getStringWithDefault("MMS_MMSC_ADDRESS", "");
                // Nothing is downloaded unless the stored MMSC address has at least 5 characters
                // and the own number at least 3.
                if (mmsc.length() >= 5) {
                    String senderNumber = SecurePreferences.getStringWithDefault("MMS_MY_NUMBER", "");
                    if (senderNumber.length() >= 3 && mmsQue.size() > 0) {
                        mmsQueueProcessor.downloadMms(mmsQue.get(0), e, mmsRecordId);
                    }
                }
            }
        } catch (final Exception e3) {
            e3.printStackTrace();
            DebugLog.getInstance().log(this, "e", e3.getMessage());
            markTaskFailed(e);
            result = false;
        }

        return result;
    }

    /**
     * A task whose uuid already has a row is ignored entirely, and no queue pass runs for it.
     * Otherwise the parent is inserted first, then each sub-event without its own existence check,
     * and a pass runs at once.
     */
    private synchronized void tryAddTask(StatusEvent e) {
        DebugLog.getInstance().log(this, "SERVICE_EVENT", "try_PROCESS_ADD_TASK:" + e.task + "||" + e.uuid);


        DataMap recordData = e.toDataMap();

        if (!taskExists(e)) {
            taskTable.insertRecord(recordData);
            if (e.subEvents.size() > 0) {
                for (StatusEvent s : e.subEvents) {
                    taskTable.insertRecord(s.toDataMap());
                }
            }

            processQueue();
        }
    }

    private synchronized boolean taskExists(StatusEvent e) {
        // The uuid is escaped through sqlLiteral before it goes into the filter.
        ArrayList<DataMap> results = taskTable.selectRecordsWhere(" * ", tableInfo.getFilter(), " " + UUID_FIELD + " IN (" + sqlLiteral(e.uuid) + ") ");
        if (results != null && results.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any quote inside,
     * so it's becomes 'it''s'. String.valueOf turns null into the text null, which is then quoted
     * like any other value.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public final void postToMain(final Object r) {
        // Any object given here is wrapped in an EventPoster and run on the main thread through
        // mainHandler.
        mainHandler.post(new EventPoster(this, r));
    }

    private void enqueueRunnable(final Runnable r) {
        // Starts the runnable at once on its own QueueWorker thread, without passing through
        // pendingRunnables.
        startThread(r);
    }

    private void notifyTableChanged(final QueryDefinition source) {
        // Stores the change time in preferences under the key returned by getSortOrder(), then
        // posts a RefreshEvent for that key to the main thread.
        SecurePreferences.getInstance().putString(source.getSortOrder(), Long.toString(System.currentTimeMillis()));
        RefreshEvent refresh = new RefreshEvent();
        refresh.table = source.getSortOrder();
        mainHandler.post(new EventPoster(this, refresh));
    }

    private void postNotification(final String title, final String msg, int id) {
        // An id of 0 is replaced with a random one from 0 to 9998.
        int dispatchId = id;
        if (dispatchId == 0) {
            dispatchId = new Random().nextInt(9999);
        }
        ErrorMessage notification = new ErrorMessage();
        notification.heading = title;
        notification.body = msg;
        notification.notificationId = dispatchId;
        mainHandler.post(new EventPoster(this, notification));
    }

    /**
     * This and the getters below are public and return null in this class; the service uses
     * whatever an overriding subclass returns for them.
     */
    public SettingsConfig getColumnData(String tableName) {
        return null;
    }

    public QueryDefinition getTable(String pid) {
        return null;
    }

    public QueryDefinition getTaskTable() {
        return null;
    }

    public QueryDefinition getItemTable() {
        return null;
    }
    public QueryDefinition getCollectionTable() {
        return null;
    }

    public String getCollectionsPath() {
        return null;
    }

    public String getStoragePath() {
        return null;
    }

    public DataMap getPreferencesRecord() {
        return null;
    }

    private void logEvent(String type, String event) {
        // The debuggable flag is read again on every call and stored in debugBuild; only builds
        // without FLAG_DEBUGGABLE send the event to trackEvent.
        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debugBuild) {
            net.simonvt.menudrawer.AppHelpers.trackEvent("Event", type, event);
        }
    }
}
