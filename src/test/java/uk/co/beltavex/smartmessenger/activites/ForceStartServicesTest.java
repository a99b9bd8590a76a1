package uk.co.beltavex.smartmessenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

@RunWith(RobolectricTestRunner.class)
public class ForceStartServicesTest {

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app menu's Force Start Services entry starts the four services again. */
    @Test
    public void appMenuForceStartServicesStartsTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        Robolectric.buildActivity(SM_launch.class).setup();
        ActivityController<SM_fragmentActivity> summary = Robolectric.buildActivity(SM_fragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        // a long press on the app icon of the top bar opens the app menu
        View root = summary.get().getWindow().getDecorView();
        ((ViewGroup) find(root, "Messages").getParent()).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View entry = find(root, "Force Start Services");
        assertNotNull(entry);
        // the popup shows once laid out; its entry answers the click once the ripple has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        entry.performClick();
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        for (Class<?> service : new Class<?>[] {SM_service_db.class, SM_service_notifications.class,
                SM_service_schedule.class, SM_service_events.class}) {
            assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        summary.pause().stop().destroy();
    }
}
