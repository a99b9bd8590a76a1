package uk.co.beltavex.smartmessenger.broadcastreceivers;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_busTest {

    private final ServiceController<SM_service_db> service = Robolectric.buildService(SM_service_db.class);

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * The mark-as-read broadcast of a message notification carries its SQL to the database
     * service and closes the notification it names.
     */
    @Test
    public void databaseBroadcastRunsItsSqlAndClosesTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        service.create().startCommand(0, 1);
        QueryDefinition messages = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        SqliteTableHelper table = new SqliteTableHelper(app, messages);
        DataMap unread = new DataMap();
        unread.put("uuid", "msg-2");
        unread.put("read", "0");
        table.saveRecord(unread);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(77, new Notification());

        SqlOperation markRead = new SqlOperation();
        markRead.operation = "EXECUTE_SQL_RAW";
        markRead.rawSql = " UPDATE messages SET read = 1 WHERE uuid IN ('msg-2') ";
        markRead.tableId = "DBTABLE_LOCAL_MESSAGES";
        Intent broadcast = new Intent("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_DB_RAW").setPackage(app.getPackageName());
        broadcast.putExtra("EVENT", markRead.serialize());
        broadcast.putExtra("NOTIFICATION_ID", 77);
        app.sendBroadcast(broadcast);

        Await.until("the message marked read", () -> "1".equals(table.findByColumn("uuid", "msg-2").getString("read")));
        assertNull(shadowOf(notifications).getNotification(77));
    }
}
