package uk.co.beltavex.smartmessenger.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beltavex.smartmessenger.services.AppScreens.find;
import static uk.co.beltavex.smartmessenger.services.AppScreens.rows;
import static uk.co.beltavex.smartmessenger.services.AppScreens.tap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.drive.server.DriveServer;
import com.squareup.otto.Subscribe;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import uk.co.beltavex.ads.AdsFragment;
import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.SM_sendToAction;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity_window;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;

/** The screens AppManager.createScreen builds, opened as the app opens them (createIntent). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    private ServiceController<SM_service_db> database;
    private SqliteTableHelper messages;
    private final List<Object> posted = new ArrayList<Object>();
    private final List<ActivityController<? extends SM_fragmentActivity>> opened = new ArrayList<ActivityController<? extends SM_fragmentActivity>>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as SM_launch leaves it after the first start
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        // the compose and chat screens ask to become the default SMS app otherwise
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        database = Robolectric.buildService(SM_service_db.class).create();
        messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        BusProvider.getBus().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        for (ActivityController<? extends SM_fragmentActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        database.destroy();
        messages.close();
        AppManager.release();
    }

    @Subscribe
    public void sent(StatusEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void operation(SqlOperation event) {
        posted.add(event);
    }

    private static DataMap message(String uuid, String number, String text, long timestamp) {
        DataMap m = new DataMap();
        m.put("uuid", uuid);
        m.put("thread_id", number);
        m.put("person_number", number);
        m.put("message", text);
        m.put("messagebox", "Inbox");
        m.put("deleted", "0");
        m.put("read", "1");
        m.put("direction", "0");
        m.put("timestamp_message", Long.toString(timestamp));
        return m;
    }

    /** Starts the activity the intent names, as the system would. */
    private SM_fragmentActivity open(Intent intent) throws ClassNotFoundException {
        Class<? extends SM_fragmentActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(SM_fragmentActivity.class);
        ActivityController<? extends SM_fragmentActivity> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        settle();
        return screen.get();
    }

    /** Leaves a screen the way the system does once it finishes. */
    private void close(SM_fragmentActivity screen) {
        for (ActivityController<? extends SM_fragmentActivity> opened : this.opened) {
            if (opened.get() == screen) {
                opened.pause().stop().destroy();
                this.opened.remove(opened);
                return;
            }
        }
    }

    private SM_fragmentActivity open(String tag) throws ClassNotFoundException {
        return open(AppManager.getInstance(app).createIntent(tag));
    }

    /** The launcher opens the app's tables and starts the summary. */
    private static void startApp() {
        Robolectric.buildActivity(SM_launch.class).setup();
        settle();
    }

    private static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    /** Shown whole: laid out with a height and not cut off by the views around it. */
    private static boolean shown(View view) {
        Rect visible = new Rect();
        return view.getHeight() > 0 && view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight();
    }

    /** The screen's content starts below its top bar and ends above its bottom bar. */
    private static void assertBetweenTheBars(SM_fragmentActivity screen) {
        View content = screen.findViewById(R.id.l_container_content);
        assertTrue(content.getTop() >= screen.findViewById(R.id.l_menubar_top_a).getBottom());
        assertTrue(content.getBottom() <= screen.findViewById(R.id.l_menubar_bottom_a).getTop());
    }

    /** The bar button whose click posts the named ActionEvent2. */
    private static View button(View view, String action) {
        return AppScreens.clickPosting(view, event -> event instanceof ActionEvent2 && action.equals(((ActionEvent2) event).action));
    }

    private static View root(SM_fragmentActivity screen) {
        return screen.getWindow().getDecorView();
    }

    private StatusEvent sendTask() {
        return sendTasks().isEmpty() ? null : sendTasks().get(0);
    }

    private List<StatusEvent> sendTasks() {
        List<StatusEvent> tasks = new ArrayList<StatusEvent>();
        for (Object event : posted) {
            if (event instanceof StatusEvent && "TASK_SEND_SMS".equals(((StatusEvent) event).task)) {
                tasks.add((StatusEvent) event);
            }
        }
        return tasks;
    }

    @Test
    public void newMessageTakesNumberAndTextAndItsSaveQueuesTheSend() throws Exception {
        // opened for one number, as an smsto link opens it, and two more numbers typed, the first added by its button
        DataMap record = new DataMap();
        record.put("$contacts", "[{\"data1\":\"+447700900111\"}]");
        Intent intent = AppManager.getInstance(app).createIntent("APP_CREATE_MESSAGE");
        intent.putExtra("RECORD", record.serialize());
        SM_fragmentActivity screen = open(intent);
        assertBetweenTheBars(screen);
        AutoCompleteTextView to = find(root(screen), AutoCompleteTextView.class);
        to.setText("+447700900123");
        find((View) to.getParent(), ImageButton.class).performClick();
        to.setText("+447700900456");
        ((EditText) root(screen).findViewWithTag("message:value")).setText("See you at six");

        tap(button(root(screen), "EDITOR_RECORD_SAVE"));
        Await.until("the three sends", () -> sendTasks().size() == 3);

        List<String> numbers = new ArrayList<String>();
        for (StatusEvent task : sendTasks()) {
            DataMap queued = DataMap.fromJson(task.params);
            assertEquals("See you at six", queued.getString("message"));
            assertEquals("DBTABLE_LOCAL_MESSAGES", task.key);
            DataMap saved = messages.findByColumn("uuid", queued.getString("uuid"));
            assertNotNull(saved);
            // the conversation of the number, as a received message from it has
            assertEquals(queued.getString("person_number").substring(1), saved.getString("thread_id"));
            assertEquals("1", saved.getString("direction"));
            assertEquals("See you at six", saved.getString("message"));
            assertTrue(saved.getString("timestamp_message").length() > 0);
            numbers.add(saved.getString("person_number"));
        }
        assertTrue(numbers.toString(), numbers.containsAll(List.of("+447700900111", "+447700900123", "+447700900456")));
        assertEquals(3, messages.selectAll().size());
        // sent: the editor closes, back to the screen under it
        Await.until("the editor closed", screen::isFinishing);
    }

    @Test
    public void newMessageWithoutRecipientOrTextIsNotSaved() throws Exception {
        SM_fragmentActivity screen = open("APP_CREATE_MESSAGE");
        ((EditText) root(screen).findViewWithTag("message:value")).setText("Nobody to send to");
        tap(button(root(screen), "EDITOR_RECORD_SAVE"));

        ((EditText) root(screen).findViewWithTag("message:value")).setText("");
        find(root(screen), AutoCompleteTextView.class).setText("+447700900111");
        tap(button(root(screen), "EDITOR_RECORD_SAVE"));
        Thread.sleep(200);
        settle();

        for (Object event : posted) {
            assertFalse(event instanceof SqlOperation && "RECORD_SAVE_FROM_EDITOR".equals(((SqlOperation) event).operation));
        }
        assertEquals(null, sendTask());
        assertEquals(0, messages.selectAll().size());
        assertFalse(screen.isFinishing());
    }

    /** Shares to the app as another app does, and gives the screen it opens. */
    private static Intent shared(Intent share) {
        Robolectric.buildActivity(SM_sendToAction.class, share).create();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Uri file(String name, byte[] contents) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileUtils.writeByteArrayToFile(file, contents);
        return Uri.fromFile(file);
    }

    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void sharedPicturesAreSentByMmsWithTheText() throws Exception {
        MmsServer mmsc = MmsServer.start();
        ServiceController<SM_service_events> tasks = Robolectric.buildService(SM_service_events.class).create();
        try {
            SecurePreferences.getInstance().putString("MMS_MMSC_ADDRESS", mmsc.url());
            SecurePreferences.getInstance().putString("MMS_WIFI", "1");
            byte[] beach = jpeg(0x3366CC);
            byte[] pier = jpeg(0xCC6633);
            ArrayList<Uri> pictures = new ArrayList<Uri>(List.of(file("DCIM/beach.jpg", beach), file("DCIM/pier.jpg", pier)));
            SM_fragmentActivity screen = open(shared(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures)));
            ArrayList<View> shown = new ArrayList<View>();
            root(screen).findViewsWithText(shown, "beach.jpg", View.FIND_VIEWS_WITH_TEXT);
            root(screen).findViewsWithText(shown, "pier.jpg", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(2, shown.size());
            find(root(screen), AutoCompleteTextView.class).setText("+447700900123");
            ((EditText) root(screen).findViewWithTag("message:value")).setText("Two from the beach");
            tap(button(root(screen), "EDITOR_RECORD_SAVE"));

            Await.until("the MMS at the MMSC", () -> mmsc.received().size() == 1);
            Await.until("the editor closed", screen::isFinishing);
            MmsServer.SendReq sent = mmsc.received().get(0);
            assertEquals(List.of("+447700900123/TYPE=PLMN"), sent.to);
            assertEquals(3, sent.parts.size());
            assertEquals("beach.jpg", sent.parts.get(0).name);
            assertArrayEquals(beach, sent.parts.get(0).data);
            assertEquals("pier.jpg", sent.parts.get(1).name);
            assertArrayEquals(pier, sent.parts.get(1).data);
            assertEquals("Two from the beach", new String(sent.parts.get(2).data, StandardCharsets.UTF_8));
        } finally {
            tasks.destroy();
            mmsc.stop();
        }
    }

    @Test
    public void sharedFileIsSentAsALinkToItsCopyOnDrive() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@gmail.com", "com.google"));
        DriveServer drive = DriveServer.start();
        ServiceController<SM_service_events> tasks = Robolectric.buildService(SM_service_events.class).create();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // the default SmsManager outlives a test
        sms.clearLastSentMultipartTextMessageParams();
        try {
            SecurePreferences.getInstance().putString("GDRIVE_ACCOUNT", "someone@gmail.com");
            SecurePreferences.getInstance().putString("SMS_SEND_MEDIATYPE", "RECORD_MSMS");
            // the app's own splitting: the test host's SmsManager cannot divide messages
            SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
            SecurePreferences.getInstance().putString("SMS_SEND_SPLIT_SIZE", "160");
            Uri notes = file("Documents/notes.pdf", "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8));
            SM_fragmentActivity screen = open(shared(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, notes)));
            find(root(screen), AutoCompleteTextView.class).setText("+447700900123");
            ((EditText) root(screen).findViewWithTag("message:value")).setText("The minutes");
            tap(button(root(screen), "EDITOR_RECORD_SAVE"));

            Await.until("the SMS sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
            String folder = new GoogleDriveHelper(app).resolveFolderId("SM_Resource/SM_Sharing");
            List<com.google.api.services.drive.model.File> sharing = GoogleDriveHelper.listFiles("'" + folder + "' in parents and trashed = false");
            assertEquals(1, sharing.size());
            assertEquals("notes.pdf", sharing.get(0).getTitle());
            assertEquals("The minutes " + sharing.get(0).getWebContentLink(), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).trim());
            // anyone with the link gets the file
            try (InputStream in = new URL(sharing.get(0).getWebContentLink()).openStream()) {
                assertEquals("%PDF-1.4 minutes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            tasks.destroy();
            drive.stop();
        }
    }

    @Test
    public void settingsStoreTheChangedValueUnderItsKeyAndShowItAgain() throws Exception {
        SM_fragmentActivity screen = open("APP_SETTINGS_GLOBAL");
        ((EditText) root(screen).findViewWithTag("SMS_SEND_PREFIX:value")).setText("Hi, ");

        tap(button(root(screen), "PREFRENCES_RECORD_SAVE"));

        assertEquals("Hi, ", SecurePreferences.getString("SMS_SEND_PREFIX"));
        // saving restarts the app so the settings apply
        assertTrue(screen.isFinishing());
        close(screen);

        SM_fragmentActivity again = open("APP_SETTINGS_GLOBAL");
        assertEquals("Hi, ", ((EditText) root(again).findViewWithTag("SMS_SEND_PREFIX:value")).getText().toString());
    }

    @Test
    public void conversationShowsBothStoredMessages() throws Exception {
        messages.insertRecord(message("c1", "+441111111111", "first", 1000L));
        messages.insertRecord(message("c2", "+441111111111", "second", 2000L));
        messages.insertRecord(message("c3", "+442222222222", "other thread", 3000L));
        startApp();

        Intent intent = AppManager.getInstance(app).createIntent("APP_MESSAGES_CHAT");
        DataMap conversation = message("c2", "+441111111111", "second", 2000L);
        intent.putExtra("RECORD", conversation.toJsonObject());
        SM_fragmentActivity screen = open(intent);

        ListView list = rows(root(screen), 2);
        assertEquals("first", ((DataMap) list.getAdapter().getItem(0)).getString("message"));
        assertEquals("second", ((DataMap) list.getAdapter().getItem(1)).getString("message"));
        assertBetweenTheBars(screen);
    }

    @Test
    public void adStandInFillsTheAdSlotOnlyWhileNothingIsPurchased() throws Exception {
        SecurePreferences.getInstance().putEncrypted("ADS_MODE", "1");
        SM_fragmentActivity free = open("APP_MESSAGES_SUMMARY");
        assertTrue(free.getSupportFragmentManager().findFragmentById(R.id.l_ads) instanceof AdsFragment);
        close(free);

        DataMap purchase = new DataMap();
        purchase.put("productId", "iap_premium_base");
        ArrayList<DataMap> purchases = new ArrayList<DataMap>();
        purchases.add(purchase);
        SecurePreferences.getInstance().saveProductList(purchases);
        SM_fragmentActivity paid = open("APP_MESSAGES_SUMMARY");
        assertEquals(null, paid.getSupportFragmentManager().findFragmentById(R.id.l_ads));
    }

    @Test
    public void conversationBarSendsTheReplyToTheConversationOpened() throws Exception {
        replyInConversation(message("r1", "+443333333333", "are you coming?", 1000L), "on my way");
        Await.until("the send", () -> sendTask() != null);

        DataMap queued = DataMap.fromJson(sendTask().params);
        assertEquals("+443333333333", queued.getString("person_number"));
        assertEquals("on my way", queued.getString("message"));
        Await.until("the saved reply", () -> messages.findByColumn("uuid", queued.getString("uuid")) != null);
        assertEquals("1", messages.findByColumn("uuid", queued.getString("uuid")).getString("direction"));
    }

    @Test
    public void conversationBarRepliesToAnMmsConversationByMms() throws Exception {
        DataMap conversation = message("r2", "+443333333334", "see the photo", 1000L);
        conversation.put("source", "MMS");
        replyInConversation(conversation, "nice one");
        Await.until("the send", () -> posted.stream().anyMatch(event -> event instanceof StatusEvent
                && "TASK_SEND_MMS".equals(((StatusEvent) event).task)));
        assertEquals(null, sendTask());
    }

    /** Opens the stored conversation after the app's start, and sends text from its bar. */
    private void replyInConversation(DataMap conversation, String text) throws Exception {
        messages.insertRecord(conversation);
        startApp();
        Intent intent = AppManager.getInstance(app).createIntent("APP_MESSAGES_CHAT");
        intent.putExtra("RECORD", conversation.toJsonObject());
        SM_fragmentActivity screen = open(intent);

        ((EditText) root(screen).findViewWithTag("CHAT_TEXT")).setText(text);
        root(screen).findViewWithTag("CHAT_SEND").performClick();
        settle();
    }

    @Test
    public void quickReplyWindowShowsTheConversationAndItsBar() throws Exception {
        DataMap conversation = message("q1", "+444444444444", "call me", 1000L);
        messages.insertRecord(conversation);
        startApp();
        Intent intent = AppManager.getInstance(app).createIntent("APP_POPUP_QUICK_REPLY");
        intent.putExtra("RECORD", conversation.toJsonObject());
        SM_fragmentActivity window = open(intent);

        assertTrue(window instanceof SM_fragmentActivity_window);
        rows(root(window), 1);
        assertNotNull(root(window).findViewWithTag("CHAT_SEND"));
    }

    /** The summary of two conversations, opened as the app starts, once a long click on a row started selecting. */
    private SM_fragmentActivity summarySelecting() throws Exception {
        messages.insertRecord(message("s1", "+441111111111", "hello one", 1000L));
        messages.insertRecord(message("s2", "+442222222222", "hello two", 2000L));
        startApp();
        SM_fragmentActivity screen = open(shadowOf(app).getNextStartedActivity());
        ListView list = rows(root(screen), 2);
        // a long click starts selecting, which puts the selection bar in the top bar's place
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        return screen;
    }

    @Test
    public void summaryRowTappedWhileSelectingIsMarkedUntilTappedAgain() throws Exception {
        ListView list = find(root(summarySelecting()), ListView.class);
        list.getOnItemClickListener().onItemClick(list, list.getChildAt(1), 1, 0);
        View mark = list.getChildAt(1).findViewById(R.id.selected);
        // a tint over the whole row, which the other row has not
        assertTrue(mark.getBackground() instanceof ColorDrawable && ((ColorDrawable) mark.getBackground()).getAlpha() > 0);
        assertEquals(list.getChildAt(1).getHeight(), mark.getHeight());
        assertNull(list.getChildAt(0).findViewById(R.id.selected).getBackground());

        list.getOnItemClickListener().onItemClick(list, list.getChildAt(1), 1, 0);
        assertNull(mark.getBackground());
    }

    @Test
    public void summarySelectionBarSelectsAllClearsAndDeletes() throws Exception {
        SM_fragmentActivity screen = summarySelecting();
        DataListAdapter rows = (DataListAdapter) find(root(screen), ListView.class).getAdapter();
        tap(button(root(screen), "LIST_SELECT_ALL"));
        assertEquals(2, rows.getSelectedCount());
        tap(button(root(screen), "LIST_SELECT_NONE"));
        assertEquals(0, rows.getSelectedCount());

        tap(button(root(screen), "LIST_SELECT_ALL"));
        tap(button(root(screen), "LIST_RECORD_DELETE"));
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Delete?");
        assertNotNull(confirm);
        assertTrue(shown(confirm.getDialog().getWindow().getDecorView().findViewWithTag(578431468)));
        assertTrue(shown(confirm.getDialog().getWindow().getDecorView().findViewWithTag(2627342)));
        tap(confirm.getDialog().getWindow().getDecorView().findViewWithTag(2627342));

        Await.until("the messages deleted", () -> messages.selectAll().size() == 0);
        Await.until("the rows gone", () -> find(root(screen), ListView.class).getAdapter().getCount() == 0);
    }

    @Test
    public void appMenuDataCodeDialogShowsItsFieldAndButtonsAndKeepsTheCodeTyped() throws Exception {
        SM_fragmentActivity screen = open("APP_MESSAGES_SUMMARY");
        // a long press on the app icon of the top bar opens the app menu
        AppScreens.appMenu(root(screen), "Enter Data Code");

        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Data Code")).getDialog().getWindow().getDecorView();
        EditText code = find(dialog, EditText.class);
        assertTrue(shown(code));
        assertTrue(shown(dialog.findViewWithTag(578431468)));
        assertTrue(shown(dialog.findViewWithTag(6580534)));
        code.setText("1234");
        tap(dialog.findViewWithTag(6580534));
        Await.until("the code stored", () -> SecurePreferences.getInstance().containsItem("468456223dgh644", "1234"));
    }
}
