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
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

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

        // a message sent from it closes the window
        ServiceController<SM_service_db> database = Robolectric.buildService(SM_service_db.class).create();
        AppScreens screens = new AppScreens();
        View window = screens.open(screen).getWindow().getDecorView();
        AppScreens.find(window, AutoCompleteTextView.class).setText("+447700900123");
        ((EditText) window.findViewWithTag("message:value")).setText("Quick hello");
        AppScreens.tap(AppScreens.clickPosting(window, event -> event instanceof ActionEvent2 && "EDITOR_RECORD_SAVE".equals(((ActionEvent2) event).action)));
        Await.until("the window closed", screens.shown()::isFinishing);
        screens.closeAll();
        database.destroy();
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
