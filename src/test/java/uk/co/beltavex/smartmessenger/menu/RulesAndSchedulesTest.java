package uk.co.beltavex.smartmessenger.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beltavex.smartmessenger.broadcastreceivers.SM_broadcast_receiver_sms_kkTest.deliver;
import static uk.co.beltavex.smartmessenger.services.AppScreens.find;
import static uk.co.beltavex.smartmessenger.services.AppScreens.tap;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.dialog.EditorFragment;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

/** The rules and scheduled messages screens, opened from the app menu as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class RulesAndSchedulesTest {

    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private final Deque<ActivityController<SM_fragmentActivity>> screens = new ArrayDeque<ActivityController<SM_fragmentActivity>>();
    private final Deque<Intent> started = new ArrayDeque<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();
    }

    @After
    public void tearDown() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        tasks.destroy();
        database.destroy();
        AppManager.release();
    }

    @Test
    public void rulesMadeOnTheRulesScreenDeleteOneSendersMessagesAndCopyInvoices() throws Exception {
        View rules = openFromAppMenu("Rules");
        rules = addRule(rules, "block +447700900333", "Phone Number", "+447700900333", "Delete", "");
        rules = addRule(rules, "invoices to the archive", "Message Content", "invoice", "Copy To", "Archive");
        ListView list = find(rules, ListView.class);
        assertEquals(2, list.getAdapter().getCount());

        deliver("+447700900333", "Hello, it is me again");
        deliver("+447700900444", "Your invoice is attached");
        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        Await.until("the invoice and its copy", () -> messages.selectAll().size() == 2);
        assertNull(messages.findByColumn("person_number", "+447700900333"));
        List<String> boxes = new ArrayList<String>();
        for (DataMap message : messages.selectAll()) {
            assertEquals("Your invoice is attached", message.getString("message"));
            boxes.add(message.getString("messagebox"));
        }
        assertTrue(boxes.toString(), boxes.contains("Inbox") && boxes.contains("Archive"));

        // a click opens the rule in its editor
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getOnItemClickListener().onItemClick(list, list.getChildAt(0), 0, 0);
        View editor = next();
        assertEquals("block +447700900333", ((EditText) editor.findViewWithTag("name:value")).getText().toString());
        top().onBackPressed();
        rules = finished();
        // a long click starts selecting, a click selects, and the selection bar deletes
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        list.getOnItemClickListener().onItemClick(list, list.getChildAt(0), 0, 0);
        tap(button(rules, "LIST_RECORD_DELETE"));
        DialogFragment confirm = (DialogFragment) top().getSupportFragmentManager().findFragmentByTag("Delete?");
        tap(confirm.getDialog().getWindow().getDecorView().findViewWithTag(2627342));
        SqliteTableHelper filters = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_FILTERS"));
        Await.until("the rule deleted", () -> filters.selectAll().size() == 1);
        assertEquals("invoices to the archive", filters.selectAll().get(0).getString("name"));
    }

    @Test
    public void forwardRuleMadeOnTheRulesScreenSendsTheMessageOnAndNoReply() throws Exception {
        // the app's own splitting: the platform's divideMessage needs the phone's SMS service
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putInt("SMS_SEND_SPLIT_SIZE", 160);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        View rules = openFromAppMenu("Rules");
        View editor = newRuleWithCondition(rules, "Phone Number", "+447700900555");
        addEntry(editor, "actions", "Reply/Forward");
        View part = next();
        tap(part.findViewWithTag("forward_enabled:value"));
        ((EditText) part.findViewWithTag("forward_destination:value")).setText("+447700900999");
        tap(button(part, "EDITOR_RECORD_SAVE"));
        editor = finished();
        ((EditText) editor.findViewWithTag("name:value")).setText("forward the boss");
        tap(button(editor, "EDITOR_RECORD_SAVE"));
        Await.until("the rule saved", () -> top().isFinishing());
        finished();

        deliver("+447700900555", "Running late");
        Await.until("the SMS sent", () -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("+447700900999", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Running late", String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    /** Opens a new rule's editor from the rules screen and gives it one value condition, made in its own form. */
    private View newRuleWithCondition(View rules, String field, String value) {
        tap(button(rules, "APP_RULE_EDITOR"));
        View editor = next();
        addEntry(editor, "match_conditions", "Value Match");
        View part = next();
        choose(part, "field:value", field);
        ((EditText) part.findViewWithTag("value:value")).setText(value);
        tap(button(part, "EDITOR_RECORD_SAVE"));
        return finished();
    }

    /**
     * Adds a rule from the rules screen: one value condition and one control action, each made
     * in its own form; saving without a name is refused first.
     */
    private View addRule(View rules, String name, String field, String value, String action, String destination) {
        View editor = newRuleWithCondition(rules, field, value);
        addEntry(editor, "actions", "Control Action");
        View part = next();
        choose(part, "action:value", action);
        ((EditText) part.findViewWithTag("destination:value")).setText(destination);
        tap(button(part, "EDITOR_RECORD_SAVE"));
        editor = finished();
        tap(button(editor, "EDITOR_RECORD_SAVE"));
        assertFalse(top().isFinishing());
        ((EditText) editor.findViewWithTag("name:value")).setText(name);
        tap(button(editor, "EDITOR_RECORD_SAVE"));
        Await.until("the rule saved", () -> top().isFinishing());
        return finished();
    }

    @Test
    public void scheduledMessageMadeOnItsScreenIsSentToBothWhenItsAlarmFires() throws Exception {
        // the app's own splitting: the platform's divideMessage needs the phone's SMS service
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putInt("SMS_SEND_SPLIT_SIZE", 160);
        // the default SmsManager outlives a test
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        View schedules = openFromAppMenu("Scheduled Messages");
        tap(button(schedules, "APP_SCHEDULE_EDITOR"));
        View editor = next();
        tap(button(editor, "EDITOR_RECORD_SAVE"));
        // no text: refused, the editor stays
        assertFalse(top().isFinishing());

        AutoCompleteTextView to = find(editor, AutoCompleteTextView.class);
        to.setText("+447700900111");
        choose(editor, "repeat_type:value", "Daily");
        to.setText("+447700900222");
        ((EditText) editor.findViewWithTag("message:value")).setText("Stand-up in five minutes");
        ((EditText) editor.findViewWithTag("end_amount:value")).setText("2");
        // a minute ahead, on the minute: still more than the 30 s the service counts as due now
        // when the service first runs
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 105);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        EditorFragment form = (EditorFragment) top().getSupportFragmentManager().findFragmentById(R.id.l_container_content);
        tap(editor.findViewWithTag("exec_time:0"));
        form.onDateSet((CalendarDatePickerDialog) form.getChildFragmentManager().findFragmentByTag("FRAG_CALENDARPICKER"),
                at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        tap(editor.findViewWithTag("exec_time:1"));
        form.onTimeSet((RadialTimePickerDialog) form.getChildFragmentManager().findFragmentByTag("FRAG_RADIALTIMEPICKER"),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        tap(button(editor, "EDITOR_RECORD_SAVE"));
        Await.until("the schedule saved", () -> top().isFinishing());
        schedules = finished();
        assertEquals(1, find(schedules, ListView.class).getAdapter().getCount());

        // saving started the schedule service, which armed the alarm and sent nothing yet
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_SCHEDULE"));
        assertEquals(Long.toString(at.getTimeInMillis()), table.selectAll().get(0).getString("exec_time"));
        runStartedScheduleServices();
        ScheduledAlarm alarm = scheduleAlarm(at.getTimeInMillis());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        while (System.currentTimeMillis() < at.getTimeInMillis() - 30_000) {
            Thread.sleep(100);
        }
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedScheduleServices();

        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        Await.until("both messages queued", () -> messages.selectAll().size() == 2);
        for (String number : new String[] {"+447700900111", "+447700900222"}) {
            assertEquals("Stand-up in five minutes", messages.findByColumn("person_number", number).getString("message"));
            assertEquals("SCHEDULE", messages.findByColumn("person_number", number).getString("source"));
        }
        Await.until("the SMS sent", () -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        // sent once of twice: the next time is a day later, armed again
        long next = at.getTimeInMillis() + 24L * 60 * 60 * 1000;
        assertEquals(Long.toString(next), table.selectAll().get(0).getString("exec_time"));
        assertEquals("1", table.selectAll().get(0).getString("end_amount"));
        scheduleAlarm(next);
    }

    /** Two daily schedules, due together on their last day: the alarm's pass sends both. */
    @Test
    public void twoSchedulesDueInOnePassAreBothSent() {
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_SCHEDULE"));
        long due = System.currentTimeMillis() - 60_000;
        for (String number : new String[] {"+447700900111", "+447700900222"}) {
            DataMap schedule = new DataMap();
            schedule.put("uuid", number);
            schedule.put("type", "SMS");
            schedule.put("destinations", "[{\"data1\":\"" + number + "\"}]");
            schedule.put("message", "Stand-up in five minutes");
            schedule.put("messagebox_name", "Sent");
            schedule.putLong("exec_time", due);
            schedule.put("repeat_type", "REPEAT_DAILY");
            schedule.put("end_type", "DATE");
            schedule.putLong("end_time", due + 60L * 60 * 1000);
            schedule.put("enabled", "1");
            table.insertRecord(schedule);
        }
        Robolectric.buildIntentService(SM_service_schedule.class, new Intent(app, SM_service_schedule.class)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        Await.until("both messages queued", () -> messages.selectAll().size() == 2);
    }

    /** The schedule alarm set for that time. */
    private ScheduledAlarm scheduleAlarm(long at) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.triggerAtTime == at && "uk.co.beltavex.broadcast.BROADCAST_SCHEDULE".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no schedule alarm at " + at);
    }

    /** Runs each start of SM_service_schedule asked for so far, as the system would. */
    private void runStartedScheduleServices() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(SM_service_schedule.class.getName())) {
                Robolectric.buildIntentService(SM_service_schedule.class, service).handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and opens the screen its app menu entry names. */
    private View openFromAppMenu(String entry) {
        Robolectric.buildActivity(SM_launch.class).setup();
        AppScreens.appMenu(next(), entry);
        return next();
    }

    /** Opens the activity the app started last, over the current screen. */
    private View next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(Robolectric.buildActivity(SM_fragmentActivity.class, intent).setup());
        started.push(intent);
        settle();
        return root();
    }

    /** The top screen has finished: the one under it gets its result and comes back. */
    private View finished() {
        ActivityController<SM_fragmentActivity> done = screens.pop();
        assertTrue(done.get().isFinishing());
        SM_fragmentActivity under = screens.peek().get();
        shadowOf(under).receiveResult(started.pop(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        done.pause().stop().destroy();
        screens.peek().resume();
        settle();
        return root();
    }

    private SM_fragmentActivity top() {
        settle();
        return screens.peek().get();
    }

    private View root() {
        return screens.peek().get().getWindow().getDecorView();
    }

    /** Opens the add popup of a record list field and picks the kind. */
    private void addEntry(View editor, String field, String kind) {
        ViewGroup list = (ViewGroup) editor.findViewWithTag(field + ":listview");
        list.getChildAt(list.getChildCount() - 1).performClick();
        tapPopup(editor, kind);
    }

    /** Picks a choice field's value from its popup. */
    private void choose(View form, String field, String label) {
        tap(form.findViewWithTag(field));
        tapPopup(form, label);
    }

    private void tapPopup(View root, String label) {
        // the popup shows once laid out; its entry answers the click once the ripple has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(find(root, label));
    }

    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The bar button whose click posts the named action or opens the named screen. */
    private static View button(View view, String action) {
        return AppScreens.clickPosting(view, event -> event instanceof ActionEvent2 && action.equals(((ActionEvent2) event).action)
                || event instanceof Details && action.equals(((Details) event).url));
    }
}
