package uk.co.beltavex.smartmessenger.broadcastreceivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.processing.SM_message_mms_processing;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;

/** Receiving an MMS (J6): WAP push, download from the MMSC, parse and store. */
@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_mmsTest {

    private static final String SENDER = "+447700900123";
    private static final String ME = "+447700900001";

    private Application app;
    private MmsServer mmsc;
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private SqliteTableHelper messages;
    private SqliteTableHelper pushes;
    private SM_message_mms_processing processing;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mmsc = MmsServer.start();
        services.add(Robolectric.buildService(SM_service_db.class).create());
        services.add(Robolectric.buildService(SM_service_events.class).create());
        services.add(Robolectric.buildService(SM_service_notifications.class).create());
        messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        pushes = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MMS_PUSH"));
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        mmsc.stop();
    }

    /** The MMS settings as the user enters them: the MMSC on this machine, no proxy, no APN switch. */
    private void setUpMms() {
        SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.putString("MMS_MMSC_ADDRESS", mmsc.url());
        prefs.putString("MMS_MMSC_PROXY_ADDRESS", "");
        prefs.putString("MMS_PORT", "");
        prefs.putString("MMS_WIFI", "1");
        prefs.putString("MMS_MY_NUMBER", ME);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's graphics: the picture is decoded natively
    public void pushedMessageIsDownloadedAndStoredWithBothParts() throws Exception {
        setUpMms();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        byte[] push = mmsc.store(SENDER, new String[]{ME},
                new MmsServer.Part("text/plain", "text_0.txt", null, "See you at six".getBytes(StandardCharsets.UTF_8)),
                // many senders give an image only a Content-Location, no Name
                new MmsServer.Part("image/jpeg", null, "IMG_0042.jpg", photo));

        deliver(push);

        Await.until("the stored MMS", () -> runMmsProcessing() && messages.findByColumn("type", "MMS") != null);
        DataMap message = messages.findByColumn("type", "MMS");
        assertEquals("See you at six", message.getString("message"));
        assertEquals(SENDER, message.getString("person_number"));
        assertEquals("DONE", pushes.selectAll().get(0).getString("status"));

        // both parts went to files; the picture is listed in the message's collection, the text
        // was read back from its file into the message
        SqliteTableHelper collections = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_COLLECTIONS"));
        Await.until("the MMS parts", () -> collections.findByColumn("uuid_field", message.getString("attachments_uuid")) != null);
        ArrayList<FileInfo> files = collections.findByColumn("uuid_field", message.getString("attachments_uuid")).getItems("data_field");
        assertEquals(1, files.size());
        File picture = new File(files.get(0).localPath);
        assertTrue(picture.getName(), picture.getName().endsWith("-IMG_0042.jpg"));
        assertArrayEquals(photo, FileUtils.readFileToByteArray(picture));
        assertEquals("64 x 48", files.get(0).resolution);
        File text = new File(picture.getParentFile(), picture.getName().replace("IMG_0042.jpg", "text_0.txt"));
        assertEquals("See you at six", FileUtils.readFileToString(text, StandardCharsets.UTF_8));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the notification", () -> shadowOf(notifications).size() > 0);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("See you at six", shadowOf(shown).getContentText().toString());
    }

    /** A phone's usual MMS: its layout (smil.xml) and a text in two parts. */
    @Test
    public void pushedMessageKeepsAllItsTextAndItsLayout() throws Exception {
        setUpMms();
        String smil = "<smil><body><par><text src=\"text_0.txt\"/></par><par><text src=\"text_1.txt\"/></par></body></smil>";
        deliver(mmsc.store(SENDER, new String[]{ME},
                new MmsServer.Part("application/smil", "smil.xml", null, smil.getBytes(StandardCharsets.UTF_8)),
                new MmsServer.Part("text/plain", "text_0.txt", null, "See you at six ".getBytes(StandardCharsets.UTF_8)),
                new MmsServer.Part("text/plain", "text_1.txt", null, "by the station".getBytes(StandardCharsets.UTF_8))));

        Await.until("the stored MMS", () -> runMmsProcessing() && messages.findByColumn("type", "MMS") != null);
        DataMap message = messages.findByColumn("type", "MMS");
        assertEquals("See you at six by the station", message.getString("message"));
        assertEquals(smil, message.getString("mms_layout"));
    }

    /**
     * With the summary open, a picture MMS: its collection row and its message row each queue a
     * refresh of the summary, and the new load the first starts is done before the second runs;
     * the summary still shows the message, and its conversation the picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushedPictureShowsOnTheOpenSummaryAndInItsConversation() throws Exception {
        setUpMms();
        AppScreens screens = new AppScreens();
        try {
            screens.start();
            ListView summary = screens.rows(R.id.l_container_content, 0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            deliver(mmsc.store(SENDER, new String[]{ME}, new MmsServer.Part("image/png", "photo.png", null, png.toByteArray())));

            Await.until("the MMS processing", this::runMmsProcessing);
            // its collection row and message row wait on the main thread for the database service
            Await.offMain("the MMS processed", () -> shadowOf(processing).isStoppedBySelf());
            Await.taskByTask("the new row", () -> summary.getAdapter().getCount() == 1);
            screens.rows(R.id.l_container_content, 1);
            summary.performItemClick(summary.getChildAt(0), 0, 0);
            screens.open(shadowOf(app).getNextStartedActivity());
            View bubble = screens.rows(R.id.l_container_content, 1).getChildAt(0);
            ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) bubble.findViewById(R.id.collection_a)).getChildAt(0)).getChildAt(0);
            Await.until("the picture", () -> picture.getDrawable() != null);
            assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
        } finally {
            screens.closeAll();
        }
    }

    @Test
    public void pushForAMessageTheServerDoesNotHoldIsRetriedThenLeftFailed() throws Exception {
        setUpMms();
        String location = mmsc.url() + "/T-expired";
        deliver(MmsServer.notificationInd("T-expired", SENDER, location, 3000));

        Await.until("the first download attempt", () -> attempts(location) == 1);
        assertEquals("RETRY", pushes.findByColumn("location", location).getString("status"));

        // the queue comes back to the open push on every check (SyncManager.checkMmsQueue); after
        // 20 retries the push is given up. The events service's own startup sync (5 s after it
        // starts) checks the queue once more in between, so a wait may find one attempt more.
        for (int attempt = 2; attempt <= 21; attempt++) {
            checkMmsQueue();
            final int expected = attempt;
            Await.until("the next download attempt", () -> attempts(location) >= expected);
        }
        assertEquals("FAILED", pushes.findByColumn("location", location).getString("status"));

        // a failed push is not fetched again: the next check finds nothing open and completes
        long completed = completedQueueChecks();
        checkMmsQueue();
        Await.until("the queue check", () -> completedQueueChecks() > completed);
        assertEquals(21, attempts(location));
        assertEquals(0, messages.selectAll().size());
    }

    @Test
    public void pushWithoutMmsSettingsOffersTheSetupWizard() throws Exception {
        byte[] push = mmsc.store(SENDER, new String[]{ME},
                new MmsServer.Part("text/plain", "text_0.txt", null, "Hello".getBytes(StandardCharsets.UTF_8)));

        deliver(push);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the setup notification", () -> shadowOf(notifications).getNotification(3495734) != null);
        Notification offer = shadowOf(notifications).getNotification(3495734);
        assertEquals("No MMS settings, but new MMS detected", shadowOf(offer).getContentTitle().toString());
        Intent opens = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(SM_fragmentActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("APP_MMS_WIZARD", opens.getStringExtra("APPLICATION"));
        // the push waits in the queue until the settings are there
        Await.until("the stored push", () -> pushes.selectAll().size() == 1);
        assertEquals("WAITING", pushes.selectAll().get(0).getString("status"));
    }

    private int attempts(String location) {
        DataMap push = pushes.findByColumn("location", location);
        return push == null ? -1 : push.getInt("attempts");
    }

    private long completedQueueChecks() {
        SqliteTableHelper tasks = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_TASKS"));
        return tasks.selectAll().stream().filter(task -> task.getString("task").equals("TASK_PROCESS_MMS_QUE")
                && task.getString("state").equals("STATE_COMPLETE")).count();
    }

    /** Posts the queue check SyncManager.checkMmsQueue posts on each sync. */
    private void checkMmsQueue() {
        StatusEvent check = new StatusEvent();
        check.status = 1;
        check.task = "TASK_PROCESS_MMS_QUE";
        check.key = "DBTABLE_LOCAL_MMS_PUSH";
        check.payload = Environment.getExternalStorageDirectory() + app.getString(R.string.path_mms_cache);
        BusProvider.getBus().post(check);
    }

    /**
     * Delivers a WAP push as the platform does to the default SMS app: WAP_PUSH_DELIVER of type
     * application/vnd.wap.mms-message, the PDU in "data". Robolectric registers manifest receivers
     * without their data types, so a typed broadcast reaches none; the receiver the manifest names
     * for it is resolved through the package manager and called directly.
     */
    private void deliver(byte[] pdu) throws Exception {
        Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER");
        intent.setType("application/vnd.wap.mms-message");
        intent.putExtra("pduType", 6);
        intent.putExtra("data", pdu);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
    }

    /**
     * Starts, as the system does, the processing service the database service started for a saved
     * MMS, which handles it on its own thread; true once started.
     */
    private boolean runMmsProcessing() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(SM_message_mms_processing.class.getName())) {
                processing = Robolectric.buildIntentService(SM_message_mms_processing.class, started).create().get();
                processing.onStartCommand(started, 0, 1);
            }
        }
        return processing != null;
    }
}
