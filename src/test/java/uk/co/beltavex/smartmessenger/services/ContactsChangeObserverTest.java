package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.sync.SM_maintenance_db;

@RunWith(RobolectricTestRunner.class)
public class ContactsChangeObserverTest {

    /** The phone's contacts: the phone-number rows (Phone.CONTENT_URI) in an in-memory table. */
    public static class ContactsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT,"
                    + " data2 TEXT, photo_thumb_uri TEXT, photo_uri TEXT, has_phone_number INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("phones", null, values);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return Uri.withAppendedPath(uri, Long.toString(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = db.delete("phones", selection, args);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final ServiceController<SM_service_db> database = Robolectric.buildService(SM_service_db.class);

    @After
    public void stopService() {
        database.destroy();
    }

    /** A contact added on the phone reaches the contacts cache and names its messages. */
    @Test
    public void contactAddedOnThePhoneNamesItsMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        database.create().startCommand(0, 1);

        ContentValues contact = new ContentValues();
        contact.put("contact_id", "71");
        contact.put("display_name", "Alice Example");
        contact.put("data1", "+44 (7700) 900-123");
        contact.put("data2", "2");
        contact.put("has_phone_number", 1);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);

        Intent maintenance = shadowOf(app).getNextStartedService();
        assertEquals(SM_maintenance_db.class.getName(), maintenance.getComponent().getClassName());
        Robolectric.buildIntentService(SM_maintenance_db.class, maintenance).handleIntent();

        SqliteTableHelper contacts = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_CONTACTS"));
        DataMap cached = contacts.findByColumn("display_name", "Alice Example");
        assertNotNull(cached);
        assertEquals(net.simonvt.menudrawer.AppHelpers.storedNumber("+44 (7700) 900-123"), cached.getString("number_formatted"));
        assertEquals("447700900123", cached.getString("default_thread_id"));

        // a message from that number, stored as the SMS import stores it
        DataMap message = new DataMap();
        message.put("uuid", "m1");
        message.put("person_number", net.simonvt.menudrawer.AppHelpers.storedNumber("+44 7700 900123"));
        message.put("thread_id", net.simonvt.menudrawer.AppHelpers.threadId("+44 7700 900123"));
        message.put("message", "hi there");
        message.put("messagebox", "Inbox");
        message.put("read", "1");
        message.put("timestamp_message", "1000");
        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        messages.insertRecord(message);

        AppScreens screens = new AppScreens();
        ListView list = AppScreens.rows(screens.start().getWindow().getDecorView(), 1);
        assertEquals("Alice Example", ((TextView) list.getChildAt(0).findViewById(R.id.item_a)).getText().toString());
        screens.closeAll();
    }

    private static void runMaintenance(Application app) {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Robolectric.buildIntentService(SM_maintenance_db.class, started).handleIntent();
        }
    }

    /** A contact deleted on the phone leaves the cache; the others stay until they go too. */
    @Test
    public void contactDeletedOnThePhoneLeavesTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        database.create().startCommand(0, 1);
        for (String name : new String[]{"Alice", "Bob"}) {
            ContentValues contact = new ContentValues();
            contact.put("contact_id", name);
            contact.put("display_name", name);
            contact.put("data1", name.equals("Alice") ? "07700 900123" : "07700 900456");
            contact.put("has_phone_number", 1);
            app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        }
        runMaintenance(app);
        SqliteTableHelper contacts = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_CONTACTS"));
        assertEquals(2, contacts.countEntries());

        app.getContentResolver().delete(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name = ?", new String[]{"Alice"});
        runMaintenance(app);
        assertEquals(1, contacts.countEntries());
        assertEquals("07700900456", contacts.findByColumn("display_name", "Bob").getString("number_formatted"));

        // the last one too
        app.getContentResolver().delete(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null);
        runMaintenance(app);
        assertEquals(0, contacts.countEntries());
    }

    /** The settings' Rebuild the contacts cache button rebuilds the cache from the phone's contacts. */
    @Test
    public void settingsRebuildTheContactsCacheOnRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put("contact_id", "72");
        contact.put("display_name", "Carol");
        contact.put("data1", "07700 900789");
        contact.put("has_phone_number", 1);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        database.create();
        ServiceController<SM_service_events> events = Robolectric.buildService(SM_service_events.class).create();
        AppScreens screens = new AppScreens();
        screens.start();
        SM_fragmentActivity settings = screens.open(screens.appMenu("Settings"));
        shadowOf(app).clearStartedServices();

        AppScreens.tap(AppScreens.find(settings.getWindow().getDecorView(), "Rebuild the contacts cache"));
        Intent[] rebuild = new Intent[1];
        Await.until("the rebuild", () -> (rebuild[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(SM_maintenance_db.class.getName(), rebuild[0].getComponent().getClassName());
        assertEquals(1, rebuild[0].getIntExtra("MODE", 0));
        Robolectric.buildIntentService(SM_maintenance_db.class, rebuild[0]).handleIntent();
        SqliteTableHelper contacts = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_CONTACTS"));
        assertEquals("07700900789", contacts.findByColumn("display_name", "Carol").getString("number_formatted"));
        screens.closeAll();
        events.destroy();
    }
}
