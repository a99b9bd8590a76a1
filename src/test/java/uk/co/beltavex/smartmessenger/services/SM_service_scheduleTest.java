package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/** A scheduled SMS (J12): sent when its alarm fires, and a repeating one armed again. */
@RunWith(RobolectricTestRunner.class)
public class SM_service_scheduleTest {

    private static final String SCHEDULE_ACTION = "uk.co.beltavex.broadcast.BROADCAST_SCHEDULE";

    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private SqliteTableHelper schedules;
    private ShadowSmsManager sms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sms = shadowOf(SmsManager.getDefault());
        // the default SmsManager outlives a test
        sms.clearLastSentMultipartTextMessageParams();
        // the app's own splitting: the platform's divideMessage needs the phone's SMS service
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putInt("SMS_SEND_SPLIT_SIZE", 160);
        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();
        schedules = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_SCHEDULE"));
    }

    @After
    public void tearDown() {
        tasks.destroy();
        database.destroy();
    }

    @Test
    public void dailyScheduleIsSentWhenItsAlarmFiresAndArmedForTheNextDay() throws Exception {
        // The service counts anything due within the next 30 s as due; its clock is the
        // device's wall clock, so the schedule is set just outside that window.
        long due = Calendar.getInstance().getTimeInMillis() + 31_000;
        DataMap schedule = new DataMap();
        schedule.put("uuid", "s1");
        schedule.put("name", "Birthday");
        schedule.put("type", "SMS");
        schedule.put("destinations", "[{\"data1\":\"+447700900111\"}]");
        schedule.put("message", "Happy birthday!");
        schedule.put("messagebox_name", "Outbox");
        schedule.putLong("exec_time", due);
        schedule.put("repeat_type", "REPEAT_DAILY");
        schedule.put("end_type", "FOREVER");
        schedule.putInt("enabled", 1);
        schedules.saveRecord(schedule);

        // the services start (ServiceStarter): not due yet, so only the alarm is set
        ServiceStarter.startServices(app);
        runStartedScheduleServices();
        ScheduledAlarm alarm = scheduleAlarm(due);
        assertEquals(null, sms.getLastSentMultipartTextMessageParams());

        while (Calendar.getInstance().getTimeInMillis() < due - 30_000) {
            Thread.sleep(50);
        }
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedScheduleServices();

        Await.until("the SMS sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
        TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertEquals("+447700900111", sent.getDestinationAddress());
        assertEquals("Happy birthday!", String.join("", sent.getParts()));
        ArrayList<DataMap> stored = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES")).selectAll();
        assertEquals(1, stored.size());
        assertEquals("SCHEDULE", stored.get(0).getString("source"));
        assertEquals("+447700900111", stored.get(0).getString("person_number"));

        long next = due + 24L * 60 * 60 * 1000;
        assertEquals(Long.toString(next), schedules.findByColumn("uuid", "s1").getString("exec_time"));
        scheduleAlarm(next);
    }

    /** The schedule alarm set for that time. */
    private ScheduledAlarm scheduleAlarm(long at) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.triggerAtTime == at && SCHEDULE_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no schedule alarm at " + at);
    }

    /** Runs each start of SM_service_schedule asked for so far, as the system would. */
    private void runStartedScheduleServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(SM_service_schedule.class.getName())) {
                Robolectric.buildIntentService(SM_service_schedule.class, started).handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
