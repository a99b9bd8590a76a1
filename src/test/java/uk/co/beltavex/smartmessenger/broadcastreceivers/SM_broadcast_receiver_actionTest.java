package uk.co.beltavex.smartmessenger.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_actionTest {

    /** Boot and the app's start-services broadcast both start the four services. */
    @Test
    public void bootAndStartServicesBroadcastsStartTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, "uk.co.beltavex.broadcast.BROADCAST_START_SERVICES"};
        for (String action : actions) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();

            for (Class<?> service : new Class<?>[] {SM_service_db.class, SM_service_notifications.class,
                    SM_service_schedule.class, SM_service_events.class}) {
                assertEquals(action, service.getName(),
                        shadowOf(app).getNextStartedService().getComponent().getClassName());
            }
        }
    }
}
