package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;

/** Quick compose from the persistent notification (J11). */
@RunWith(RobolectricTestRunner.class)
public class SM_launcherTest {

    private static final int QUICK_COMPOSE = 5688034;

    @Test
    public void quickComposeNotificationOpensTheQuickComposeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putString("UI_USE_NOTIFICATION_QUICKCOMPOSE", "1");
        Robolectric.buildActivity(SM_launch.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(QUICK_COMPOSE);
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // a tap starts SM_launcher, which opens the screen its TAG names
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(SM_launcher.class.getName(), tapped.getComponent().getClassName());
        SM_launcher launcher = Robolectric.buildActivity(SM_launcher.class, tapped).create().get();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SM_fragmentActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("APP_POPUP_QUICK_COMPOSE", screen.getStringExtra("APPLICATION"));
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void quickComposeNotificationGoesWhenTheSettingIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putString("UI_USE_NOTIFICATION_QUICKCOMPOSE", "1");
        Robolectric.buildActivity(SM_launch.class).create();
        SecurePreferences.getInstance().putString("UI_USE_NOTIFICATION_QUICKCOMPOSE", "0");
        Robolectric.buildActivity(SM_launch.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(QUICK_COMPOSE));
    }
}
