package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_intentTest {

    private final ServiceController<SM_service_db> service = Robolectric.buildService(SM_service_db.class);

    @After
    public void stopService() {
        service.destroy();
    }

    /** A record-change broadcast updates the named field of that record in its table. */
    @Test
    public void changeBroadcastUpdatesTheRecord() {
        Application app = RuntimeEnvironment.getApplication();
        service.create().startCommand(0, 1);
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        DataMap record = new DataMap();
        record.put("uuid", "msg-3");
        record.put("messagebox", "Inbox");
        table.saveRecord(record);

        Intent change = new Intent("uk.co.beltavex.broadcast.BROADCAST_DB_CHANGE").setPackage(app.getPackageName());
        change.putExtra("RECORD", record.toJsonObject());
        change.putExtra("CHANGE_FIELD", "messagebox");
        change.putExtra("CHANGE_VALUE", "Archive");
        change.putExtra("TABLE_ID", "DBTABLE_LOCAL_MESSAGES");
        app.sendBroadcast(change);

        Await.until("the changed field", () -> "Archive".equals(table.findByColumn("uuid", "msg-3").getString("messagebox")));
    }
}
