package uk.co.beltavex.smartmessenger.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

@RunWith(RobolectricTestRunner.class)
public class ForceStartServicesTest {

    /** The app menu's Force Start Services entry starts the four services again. */
    @Test
    public void appMenuForceStartServicesStartsTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        AppScreens screens = new AppScreens();
        screens.start();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        screens.appMenu("Force Start Services");

        for (Class<?> service : new Class<?>[] {SM_service_db.class, SM_service_notifications.class,
                SM_service_schedule.class, SM_service_events.class}) {
            assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        screens.closeAll();
    }
}
