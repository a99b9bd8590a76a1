package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.MmsImportEvent;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/**
 * An SMS send task goes through the task queue: stored, run, reported on by the carrier's sent
 * broadcast, retried from the retry alarm, and finished or given up.
 */
@RunWith(RobolectricTestRunner.class)
public class SM_service_eventsTest {

    private final ServiceController<SM_service_db> database = Robolectric.buildService(SM_service_db.class);
    private final ServiceController<SM_service_notifications> notifications = Robolectric.buildService(SM_service_notifications.class);
    private final ServiceController<SM_service_events> events = Robolectric.buildService(SM_service_events.class);
    private Application app;
    private SqliteTableHelper tasks;
    private ShadowSmsManager sms;
    private StatusEvent task;

    @Before
    public void startServicesAndQueueTask() {
        app = RuntimeEnvironment.getApplication();
        database.create();
        notifications.create();
        events.create();
        tasks = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_TASKS"));
        sms = shadowOf(SmsManager.getDefault());
        // The app's own splitting: the platform's divideMessage needs a phone service.
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putInt("SMS_SEND_SPLIT_SIZE", 160);

        task = new StatusEvent();
        task.status = 1;
        task.task = "TASK_SEND_SMS";
        task.key = "DBTABLE_LOCAL_MESSAGES";
        DataMap message = new DataMap();
        message.put("person_number", "07700900123");
        message.put("message", "Hello");
        task.params = message.toJsonObject();
        BusProvider.getBus().post(task);
    }

    @After
    public void stopServices() {
        events.destroy();
        notifications.destroy();
        database.destroy();
    }

    @Test
    public void failedSendIsRetriedAndMarkedDone() throws Exception {
        sendAndReport(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "STATE_RETRY");
        assertEquals("1", taskRow().getString("failed_attempts"));

        retryFromAlarm();
        sendAndReport(Activity.RESULT_OK, "STATE_COMPLETE");
    }

    @Test
    public void taskFailingUpToItsLimitIsGivenUpWithANotification() throws Exception {
        for (int attempt = 1; attempt < 20; attempt++) {
            sendAndReport(SmsManager.RESULT_ERROR_RADIO_OFF, "STATE_RETRY");
            retryFromAlarm();
        }
        sendAndReport(SmsManager.RESULT_ERROR_RADIO_OFF, "STATE_FAILED");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the failure notification", () -> shadowOf(manager).size() > 0);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Failed : TASK_SEND_SMS", shadowOf(shown).getContentTitle().toString());
    }

    @Test
    public void importedMmsIsStoredInTheInboxForItsSender() {
        DataMap sender = new DataMap();
        sender.put("data1", "+447700900777");
        DataMap person = new DataMap();
        person.put("_record", sender.toJsonObject());
        ArrayList<DataMap> people = new ArrayList<DataMap>();
        people.add(person);
        MmsImportEvent mms = new MmsImportEvent();
        mms.record = new DataMap();
        mms.record.putRecords("$contacts", people);
        mms.record.put("message", "Photos from the trip");
        BusProvider.getBus().post(mms);

        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        Await.until("the imported MMS", () -> messages.findByColumn("person_number", "+447700900777") != null);
        DataMap stored = messages.findByColumn("person_number", "+447700900777");
        assertEquals("Photos from the trip", stored.getString("message"));
        assertEquals("MMS", stored.getString("type"));
        assertEquals("Inbox", stored.getString("messagebox"));
    }

    private DataMap taskRow() {
        DataMap row = tasks.findByColumn("uuid", task.uuid);
        return row != null ? row : new DataMap();
    }

    /** Waits for the task to send its SMS, then delivers the carrier's result on the sent intent. */
    private void sendAndReport(int resultCode, String expectedState) throws PendingIntent.CanceledException {
        Await.until("the SMS sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("STATE_INPROGRESS", taskRow().getString("state"));
        PendingIntent sent = sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        sms.clearLastSentMultipartTextMessageParams();
        sent.send(app, resultCode, null);
        Await.until(expectedState, () -> expectedState.equals(taskRow().getString("state")));
    }

    /** The retry time has come: the task's retry alarm fires. */
    private void retryFromAlarm() {
        tasks.updateColumnWhere("time_attempt_execute", "0", "uuid = ?", new String[] {task.uuid});
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Await.until("the retry alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
    }
}
