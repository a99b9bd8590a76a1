package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

@RunWith(RobolectricTestRunner.class)
public class FirstRunImportTest {

    /** The phone's SMS store (content://sms), kept in an in-memory table. */
    public static class SmsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, Long.toString(db.insert("sms", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ServiceController<SM_service_db> database;

    @After
    public void stopService() {
        if (database != null) {
            database.destroy();
        }
    }

    private static void sms(String address, long date, String body, int type) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("date", date);
        row.put("body", body);
        row.put("type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), row);
    }

    private static long waitForCount(SqliteTableHelper table, long expected) throws InterruptedException {
        for (int i = 0; i < 100 && table.countEntries() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // let any further copy finish
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return table.countEntries();
    }

    /** The first start opens the FIRST_RUN screen, which copies the phone's SMS once. */
    @Test
    public void firstStartImportsThePhonesSmsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        sms("+44 7700 900001", 1000L, "one", 1);
        sms("+44 7700 900002", 2000L, "two", 1);
        sms("+44 7700 900003", 3000L, "three", 2);
        // a draft has no address and is left out
        sms(null, 4000L, "draft", 3);

        Robolectric.buildActivity(SM_launch.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SM_service_db.class.getName(), started.getComponent().getClassName());
        database = Robolectric.buildService(SM_service_db.class, started).create().startCommand(0, 1);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("FIRST_RUN", next.getStringExtra("APPLICATION"));
        ActivityController<SM_fragmentActivity> firstRun = Robolectric.buildActivity(SM_fragmentActivity.class, next).setup();

        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        assertEquals(3, waitForCount(messages, 3));
        DataMap received = messages.findByColumn("person_number", "+447700900001");
        assertEquals("one", received.getString("message"));
        assertEquals("0", received.getString("direction"));
        assertEquals("447700900001", received.getString("thread_id"));
        assertEquals("1", messages.findByColumn("person_number", "+447700900003").getString("direction"));
        assertTrue(SecurePreferences.getInstance().getBoolean("RUN_SMS_IMPORTED", false));

        // Leaving the screen and coming back does not copy them again.
        firstRun.pause().stop().restart().resume();
        assertEquals(3, waitForCount(messages, 4));
        firstRun.pause().stop().destroy();

        // Nor does the next start of the app.
        Robolectric.buildActivity(SM_launch.class).setup();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("APP_MESSAGES_SUMMARY", next.getStringExtra("APPLICATION"));
        ActivityController<SM_fragmentActivity> summary = Robolectric.buildActivity(SM_fragmentActivity.class, next).setup();
        assertEquals(3, waitForCount(messages, 4));
        summary.pause().stop().destroy();
    }
}
