package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.smartmessenger.R;

@RunWith(RobolectricTestRunner.class)
public class SM_service_notificationsTest {

    private final ServiceController<SM_service_notifications> service = Robolectric.buildService(SM_service_notifications.class);

    @After
    public void stopService() {
        service.destroy();
    }

    /** A message on the bus is shown under its id, with its text, content intent and buttons. */
    @Test
    public void errorMessageBecomesANotificationWithItsButtons() {
        Application app = RuntimeEnvironment.getApplication();
        service.create().startCommand(0, 1);
        ErrorMessage message = new ErrorMessage();
        message.notificationId = 4242;
        message.heading = "New message";
        message.body = "Hello from 07700900123";
        message.addAction(new Intent(Intent.ACTION_VIEW));
        message.addButton("Call", R.drawable.ic_launcher, new Intent(Intent.ACTION_DIAL), 0);
        message.addButton("Read", R.drawable.ic_launcher,
                new Intent("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_DB_RAW").putExtra("NOTIFICATION_ID", 4242), 1);

        BusProvider.getBus().post(message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(4242);
        assertNotNull(shown);
        assertEquals("New message", shadowOf(shown).getContentTitle().toString());
        assertEquals("Hello from 07700900123", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.contentIntent);
        assertEquals(2, shown.actions.length);
        assertEquals("Call", shown.actions[0].title.toString());
        assertTrue(shadowOf(shown.actions[0].actionIntent).isActivityIntent());
        assertTrue(shadowOf(shown.actions[1].actionIntent).isBroadcastIntent());
    }
}
