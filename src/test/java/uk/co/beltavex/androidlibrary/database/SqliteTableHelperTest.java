package uk.co.beltavex.androidlibrary.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/** Messages are stored as DataMap records in the messages table SchemaFactory defines. */
@RunWith(RobolectricTestRunner.class)
public class SqliteTableHelperTest {

    private static DataMap message(String uuid, String text) {
        DataMap record = new DataMap();
        record.put("uuid", uuid);
        record.put("person_number", "+447700900123");
        record.put("message", text);
        record.putInt("direction", 1);
        record.put("not_a_column", "dropped");
        return record;
    }

    @Test
    public void messageIsSavedOnceByItsKeyAndReadBackWithItsFields() {
        SqliteTableHelper table = new SqliteTableHelper(RuntimeEnvironment.getApplication(),
                new SchemaFactory(RuntimeEnvironment.getApplication()).createDbTable("DBTABLE_LOCAL_MESSAGES"));

        table.saveRecord(message("m-1", "Hello"));
        table.saveRecord(message("m-1", "Hello again"));
        table.saveRecord(message("m-2", "Other"));

        DataMap row = table.findByColumn("uuid", "m-1");
        assertEquals("Hello again", row.getString("message"));
        assertEquals("+447700900123", row.getString("person_number"));
        assertEquals(1, row.getInt("direction"));
        assertEquals("", row.getString("not_a_column"));
        assertEquals(2, table.countEntriesInt());
    }

    @Test
    public void tableNewToAnOlderDatabaseFileIsCreatedWhenFirstOpened() {
        Application app = RuntimeEnvironment.getApplication();
        QueryDefinition contacts = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_CONTACTS");
        // the file as an earlier version of the app left it: a lower version, no contacts table
        SQLiteDatabase older = app.openOrCreateDatabase(contacts.getSortOrder(), 0, null);
        older.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT)");
        older.setVersion(contacts.getLimit() - 1);
        older.close();

        SqliteTableHelper table = new SqliteTableHelper(app, contacts);
        DataMap contact = new DataMap();
        contact.put("entry_id", "c-1");
        contact.put("display_name", "Ann");
        table.saveRecord(contact);

        assertEquals("Ann", table.findByColumn("entry_id", "c-1").getString("display_name"));
    }
}
