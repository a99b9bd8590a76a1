package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.BackupProvider;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/** Composing and sending an SMS (J7): queued, handed to SmsManager, then sent, delivered or failed. */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    private static final String ANN = "+447700900111";
    private static final String BOB = "+447700900222";

    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private QueryDefinition messagesTable;
    private SqliteTableHelper messages;
    private SqliteTableHelper taskQueue;
    private ShadowSmsManager sms;
    private final List<String> toasts = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sms = shadowOf(SmsManager.getDefault());
        // the default SmsManager outlives a test
        sms.clearLastSentMultipartTextMessageParams();
        SecurePreferences.getInstance().putString("SMS_SENDING_DELIVERY_REPORT", "1");
        // the app's own splitting: the platform's divideMessage needs the phone's SMS service
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putInt("SMS_SEND_SPLIT_SIZE", 160);
        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();
        messagesTable = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        messages = new SqliteTableHelper(app, messagesTable);
        taskQueue = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_TASKS"));
        BusProvider.getBus().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        tasks.destroy();
        database.destroy();
    }

    @Subscribe
    public void toast(Toast2 toast) {
        toasts.add(toast.negativeLabel);
    }

    @Test
    public void messageToTwoNumbersIsSentThenDelivered() throws Exception {
        String longText = "The meeting moved to Thursday at ten in the large room on the third floor. "
                + "Please bring the printed report, the budget figures and your notes from last week, "
                + "and tell the others who were not on the call.";
        send("m1", ANN, longText);
        TextMultipartParams toAnn = handedToSmsManager();
        send("m2", BOB, "See you there");
        TextMultipartParams toBob = handedToSmsManager();
        assertEquals(2, taskQueue.selectAll().size());

        assertEquals(ANN, toAnn.getDestinationAddress());
        assertEquals(2, toAnn.getParts().size());
        assertEquals(longText, String.join("", toAnn.getParts()));
        assertEquals(BOB, toBob.getDestinationAddress());
        assertEquals(List.of("See you there"), toBob.getParts());
        assertEquals("15", status("m1"));

        // the radio reports each part sent, then the network reports delivery
        for (PendingIntent sent : toAnn.getSentIntents()) {
            sent.send(app, Activity.RESULT_OK, null);
        }
        Await.until("the first message sent", () -> "1".equals(status("m1")));
        assertEquals("15", status("m2"));
        toAnn.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        Await.until("the first message delivered", () -> "100".equals(status("m1")));

        // a failure from the radio for the other message
        toBob.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Await.until("the second message failed", () -> "555".equals(status("m2")));
        Await.until("the second task set to retry", () -> "STATE_RETRY".equals(taskQueue.findByColumn("uuid", taskOf("m2")).getString("state")));
    }

    @Test
    public void emptyNumberIsRefusedAndDoesNotHoldTheQueue() {
        // the editor's SMS form takes no record without a recipient
        DataMap draft = new DataMap();
        draft.put("message", "Hello?");
        assertFalse(new MessageBuilder(app).hasEntries(draft, new BackupProvider(app).getSlideConfig("RECORD_SMS")));

        // a recipient whose number is empty is refused by the sender
        send("m1", "", "Hello?");
        Await.until("the wrong destination toast", () -> toasts.contains("This destination appears to be wrong : "));
        Await.until("the task set to retry", () -> "STATE_RETRY".equals(taskQueue.findByColumn("uuid", taskOf("m1")).getString("state")));
        assertEquals(null, sms.getLastSentMultipartTextMessageParams());
    }

    @Test
    public void numberWithDotsAndAccentedTextAreSentAsWritten() {
        send("m1", "07700.900.111", "Café at ten");
        TextMultipartParams sent = handedToSmsManager();
        assertEquals("07700900111", sent.getDestinationAddress());
        assertEquals(List.of("Café at ten"), sent.getParts());
    }

    /** The save with its send task, as ChatFragment's send bar posts it for one recipient. */
    private void send(String uuid, String number, String text) {
        DataMap message = new DataMap();
        message.put("uuid", uuid);
        message.put("direction", "1");
        message.put("read", "1");
        message.put("status", "15");
        message.put("message", text);
        message.put("timestamp_message", Long.toString(System.currentTimeMillis()));
        message.put("attachments_uuid", "");
        message.put("type", "SMS");
        message.put("source", "SMS");
        message.put("person_number", number);
        SqlOperation save = new SqlOperation();
        save.operation = "RECORD_SAVE";
        save.listener = messagesTable;
        save.params = message;
        save.events.add(new MessageBuilder(app).buildSms(null, message, messagesTable));
        BusProvider.getBus().post(save);
    }

    private String status(String uuid) {
        DataMap row = messages.findByColumn("uuid", uuid);
        return row == null ? null : row.getString("status");
    }

    /** The uuid of the queued task that sends the message. */
    private String taskOf(String uuid) {
        for (DataMap task : taskQueue.selectAll()) {
            if (task.getString("d_composite").contains("\"" + uuid + "\"")) {
                return task.getString("uuid");
            }
        }
        throw new AssertionError("no task for " + uuid);
    }

    /** What the queue's send task handed to SmsManager. */
    private TextMultipartParams handedToSmsManager() {
        Await.until("the SMS sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
        TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        return sent;
    }
}
