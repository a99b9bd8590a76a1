package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.ListView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.google.drive.server.DriveServer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.wizards.SM_wizard_googledrive;

/** Backing up to Google Drive (J13) and restoring a chosen backup (J14). */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    private static final String ACCOUNT = "someone@gmail.com";

    private DriveServer drive;
    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private SqliteTableHelper messages;
    private final List<String> notices = new ArrayList<String>();
    private final List<String> restoreStates = new CopyOnWriteArrayList<String>();
    private final AppScreens screens = new AppScreens();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        drive = DriveServer.start();
        // as the setup wizard leaves it
        SecurePreferences.getInstance().putString("GDRIVE_ACCOUNT", ACCOUNT);

        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();
        // running, as the system lists it (Ion drops the downloads of a service that is not)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SM_service_events.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        BusProvider.getBus().register(this);

        messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        messages.saveRecord(message("m1", "Hello there"));
        messages.saveRecord(message("m2", "See you at six"));
        SecurePreferences.getInstance().putString("UI_HANDED", "LEFT");
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        screens.closeAll();
        tasks.destroy();
        database.destroy();
        drive.stop();
    }

    @Subscribe
    public void notice(ErrorMessage message) {
        notices.add(message.body);
    }

    @Test
    public void backupsWithoutADriveAccountOfferTheDriveSetup() {
        SecurePreferences.getInstance().putString("GDRIVE_ACCOUNT", "");
        screens.start();
        screens.appMenu("Backups");

        screens.accept("GDRIVE_ACCOUNT");
        assertEquals(SM_wizard_googledrive.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupUploadsOneFileIntoSmBackupsAndTheBackupsScreenListsIt() {
        SM_fragmentActivity backups = backUp();
        assertFalse(backups.isFinishing());

        new GoogleDriveHelper(app);
        List<File> folders = GoogleDriveHelper.listFiles("title = 'SM_Backups' and trashed = false");
        assertEquals(1, folders.size());
        List<File> files = GoogleDriveHelper.listFiles("'" + folders.get(0).getId() + "' in parents and trashed = false");
        assertEquals(1, files.size());
        assertTrue(files.get(0).getTitle(), files.get(0).getTitle().matches("SM-backup_.*\\.smbackup"));

        // the screen lists it once uploaded, with its size in KB as labelled
        ListView list = screens.rows(R.id.l_container_content, 1);
        assertEquals(files.get(0).getTitle(), ((DataMap) list.getAdapter().getItem(0)).getString("name"));
        assertTrue(AppScreens.find(list, (files.get(0).getFileSize() + 1023) / 1024 + " KB") != null);
    }

    @Test
    public void backupGoesIntoSmResourceThoughTheDriveHasAnotherSmBackupsFolder() throws Exception {
        // the user's own folder of that name, at the top of the drive
        Drive own = ownDrive();
        own.files().insert(new File().setTitle("SM_Backups").setMimeType("application/vnd.google-apps.folder")).execute();

        backUp();
        ListView list = screens.rows(R.id.l_container_content, 1);
        assertTrue(((DataMap) list.getAdapter().getItem(0)).getString("name").matches("SM-backup_.*\\.smbackup"));
    }

    @Test
    public void restoreBringsBackTheMessagesAndTheSetting() {
        screens.open(backUp().getIntent());
        ListView list = screens.rows(R.id.l_container_content, 1);
        messages.deleteAll();
        SecurePreferences.getInstance().putString("UI_HANDED", "RIGHT");

        // a click on the backup asks before it restores
        list.performItemClick(list.getChildAt(0), 0, 0);
        screens.accept("Restore");

        Await.until("the restored messages", () -> messages.selectAll().size() == 2);
        Await.until("the restored setting", () -> "LEFT".equals(SecurePreferences.getString("UI_HANDED")));
        assertEquals("See you at six", messages.findByColumn("uuid", "m2").getString("message"));
        // and the summary lists their conversation again
        AppScreens.rows(screens.start().getWindow().getDecorView(), 1);
    }

    @Test
    public void restoreOfAFileDriveDoesNotHoldFailsTheTask() {
        SqliteTableHelper queue = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_TASKS"));
        StatusEvent restore = restore("https://docs.google.com/uc?id=deleted0backup&export=download");

        Await.until("the restore task to end", () -> queue.findByColumn("uuid", restore.uuid) != null
                && queue.findByColumn("uuid", restore.uuid).getString("state").matches("STATE_(COMPLETE|FAILED)"));
        assertEquals("STATE_FAILED", queue.findByColumn("uuid", restore.uuid).getString("state"));
    }

    @Test
    public void restoreOfABrokenBackupIsReportedAsFailed() throws Exception {
        Drive own = ownDrive();
        File broken = own.files().insert(new File().setTitle("SM-backup_broken.smbackup"),
                new ByteArrayContent("application/octet-stream", "not a backup".getBytes("UTF-8"))).execute();
        // shared to anyone with the link, as the app's uploads are
        own.permissions().insert(broken.getId(), new Permission().setRole("reader").setType("anyone").setValue("").setWithLink(true)).execute();
        restore(broken.getWebContentLink());

        Await.until("the restore to end", () -> restoreStates.contains("Complete") || restoreStates.contains("Failed"));
        assertFalse(restoreStates.contains("Complete"));
    }

    @Subscribe
    public void progress(Session session) {
        if ("Restore".equals(session.text)) {
            restoreStates.add(session.detail);
        }
    }

    /** The restore task the backups screen's confirmation posts for the backup at url. */
    private static StatusEvent restore(String url) {
        DataMap backup = new DataMap();
        backup.put("url", url);
        StatusEvent restore = new StatusEvent();
        restore.status = 1;
        restore.task = "TASK_BACKUP_RESTORE";
        restore.params = backup.toJsonObject();
        restore.key = "RESTORE";
        BusProvider.getBus().post(restore);
        return restore;
    }

    /** The drive of the account, as the user's other apps reach it. */
    private Drive ownDrive() {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
                GoogleAccountCredential.usingOAuth2(app, Arrays.asList(DriveScopes.DRIVE)).setSelectedAccountName(ACCOUNT)).build();
    }

    /** Backs up as the user does: Backups in the app menu, then the backups screen's bar button. */
    private SM_fragmentActivity backUp() {
        screens.start();
        SM_fragmentActivity backups = screens.open(screens.appMenu("Backups"));
        AppScreens.tap(AppScreens.clickPosting(backups.getWindow().getDecorView(), Link.class::isInstance));
        Await.until("the backup notice", () -> notices.contains("Backup Complete"));
        return backups;
    }

    private static DataMap message(String uuid, String text) {
        DataMap message = new DataMap();
        message.put("uuid", uuid);
        message.put("type", "SMS");
        message.put("direction", "IN");
        message.put("messagebox", "Inbox");
        message.put("person_number", "+447700900123");
        message.put("message", text);
        message.put("timestamp_message", Long.toString(System.currentTimeMillis()));
        return message;
    }
}
