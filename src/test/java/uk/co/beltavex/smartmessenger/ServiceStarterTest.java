package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import uk.co.beltavex.androidlibrary.services.DatabaseService;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {

    private final List<ServiceController<? extends Service>> running = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> controller : running) {
            controller.destroy();
        }
    }

    /** The four background services are asked for in order, and each of them comes up. */
    @Test
    public void startServicesStartsTheFourServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ServiceStarter.startServices(app);

        Class<?>[] expected = {SM_service_db.class, SM_service_notifications.class,
                SM_service_schedule.class, SM_service_events.class};
        for (Class<?> service : expected) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(service.getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            running.add(Robolectric.buildService(type, started).create().startCommand(0, 1));
        }
        assertEquals(1, DatabaseService.serviceRunning[0]);
    }
}
