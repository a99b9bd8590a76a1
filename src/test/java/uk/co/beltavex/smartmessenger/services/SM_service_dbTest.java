package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

@RunWith(RobolectricTestRunner.class)
public class SM_service_dbTest {

    private final ServiceController<SM_service_db> service = Robolectric.buildService(SM_service_db.class);

    @After
    public void stopService() {
        service.destroy();
    }

    /** A RECORD_SAVE operation posted on the bus is written to the table it names. */
    @Test
    public void recordSavedThroughTheBusLandsInItsTable() {
        Application app = RuntimeEnvironment.getApplication();
        service.create().startCommand(0, 1);
        QueryDefinition messages = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        DataMap record = new DataMap();
        record.put("uuid", "msg-1");
        record.put("message", "Hello from the bus");
        record.put("person_number", "07700900123");

        SqlOperation save = new SqlOperation();
        save.operation = "RECORD_SAVE";
        save.listener = messages;
        save.params = record;
        BusProvider.getBus().post(save);

        SqliteTableHelper table = new SqliteTableHelper(app, messages);
        Await.until("the saved row", () -> table.findByColumn("uuid", "msg-1") != null);
        DataMap row = table.findByColumn("uuid", "msg-1");
        assertEquals("Hello from the bus", row.getString("message"));
        assertEquals("07700900123", row.getString("person_number"));
    }
}
