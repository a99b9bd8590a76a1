package uk.co.beltavex.smartmessenger.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity_window;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.processing.SM_message_sms_processing;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;

/** Receiving an SMS (J3) through its filters, and acting on its notification (J4). */
@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_sms_kkTest {

    private static final String ANN = "+447700900111";
    private static final String BOB = "+447700900222";

    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_notifications> notifications;
    private SqliteTableHelper messages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = Robolectric.buildService(SM_service_db.class).create();
        notifications = Robolectric.buildService(SM_service_notifications.class).create();
        messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
    }

    @After
    public void tearDown() {
        notifications.destroy();
        database.destroy();
    }

    @Test
    public void smsFromTwoSendersIsStoredAndNotifiedOnce() {
        deliver(ANN, "Hello from Ann");
        deliver(BOB, "Lunch at one?");
        Await.until("the messages and their notifications", () -> messages.selectAll().size() == 2 && shownNotifications().size() == 2);

        DataMap ann = messages.findByColumn("person_number", ANN);
        assertEquals("Hello from Ann", ann.getString("message"));
        assertEquals("447700900111", ann.getString("thread_id"));
        assertEquals("Inbox", ann.getString("messagebox"));
        assertEquals("Lunch at one?", messages.findByColumn("person_number", BOB).getString("message"));

        List<String> texts = new ArrayList<String>();
        for (Notification n : shownNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(texts.toString(), texts.contains("Hello from Ann") && texts.contains("Lunch at one?"));
    }

    @Test
    public void filterMovesAndSilencesTheMatchingSenderOnly() {
        DataMap filter = new DataMap();
        filter.put("uuid", "f1");
        filter.put("name", "Prizes");
        filter.putInt("enabled", 1);
        filter.putInt("priority", 1);
        filter.put("match_mode", "ALL");
        filter.put("match_conditions", "[{\"type\":\"RECORD_FILTER_MATCH_VALUE\",\"field\":\"MESSAGE\",\"match_type\":\"ANY\",\"value\":\"prize winner\"}]");
        filter.put("actions", "[{\"type\":\"RECORD_FILTER_ACTION_CONTROL\",\"action\":\"MOVETO\",\"destination\":\"Spam\"},"
                + "{\"type\":\"RECORD_FILTER_ACTION_NOTIFICATION\",\"notification_enabled\":\"0\"}]");
        new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_FILTERS")).saveRecord(filter);

        deliver(ANN, "You are a PRIZE winner, call now");
        deliver(BOB, "Lunch at one?");
        Await.until("the messages and one notification", () -> messages.selectAll().size() == 2 && shownNotifications().size() == 1);

        assertEquals("Spam", messages.findByColumn("person_number", ANN).getString("messagebox"));
        assertEquals("Inbox", messages.findByColumn("person_number", BOB).getString("messagebox"));
        assertEquals("Lunch at one?", String.valueOf(shownNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void notificationMarksReadAndOpensQuickReplyForTheSender() throws Exception {
        deliver(ANN, "Hello from Ann");
        Await.until("the message and its notification", () -> messages.selectAll().size() == 1 && shownNotifications().size() == 1);
        Notification shown = shownNotifications().get(0);
        assertEquals("0", messages.findByColumn("person_number", ANN).getString("read"));

        // the buttons are call, mark read and quick reply, in that order
        assertEquals(3, shown.actions.length);
        shown.actions[1].actionIntent.send();
        Await.until("the message marked read", () -> "1".equals(messages.findByColumn("person_number", ANN).getString("read")));
        Await.until("the notification closed", () -> shownNotifications().isEmpty());

        shown.actions[2].actionIntent.send();
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertNotNull(reply);
        assertEquals(SM_fragmentActivity_window.class.getName(), reply.getComponent().getClassName());
        assertEquals(ANN, reply.getAction());
        assertEquals(ANN, DataMap.fromJson(reply.getStringExtra("RECORD")).getString("person_number"));
    }

    /**
     * The system's SMS_DELIVER and SMS_RECEIVED broadcasts for one single-part message, each to the
     * receivers the package manager finds enabled for it, then the processing services they start.
     */
    public static void deliver(String from, String text) {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[] {Telephony.Sms.Intents.SMS_DELIVER_ACTION, Telephony.Sms.Intents.SMS_RECEIVED_ACTION}) {
            Intent broadcast = new Intent(action);
            broadcast.putExtra("pdus", new Object[] {pdu(from, text)});
            broadcast.putExtra("format", "3gpp");
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                app.sendOrderedBroadcast(new Intent(broadcast).setClassName(app, receiver.activityInfo.name), null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(SM_message_sms_processing.class.getName())) {
                Robolectric.buildIntentService(SM_message_sms_processing.class, started).handleIntent();
            }
        }
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040): no SMSC, international sender, UCS-2 text. */
    public static byte[] pdu(String from, String text) {
        String digits = from.replace("+", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                 // SMSC length: none
        out.write(0x04);                 // SMS-DELIVER, no more messages
        out.write(digits.length());      // sender length in digits
        out.write(0x91);                 // international number
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | low);
        }
        out.write(0x00);                 // protocol id
        out.write(0x08);                 // UCS-2
        out.writeBytes(new byte[] {0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00}); // service centre time stamp
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private List<Notification> shownNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
