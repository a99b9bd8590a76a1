package uk.co.beltavex.androidlibrary.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.androidlibrary.model.DataMap;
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
}
