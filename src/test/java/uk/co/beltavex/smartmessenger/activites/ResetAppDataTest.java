package uk.co.beltavex.smartmessenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ApnPickerCancelEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.AppScreens;

@RunWith(RobolectricTestRunner.class)
public class ResetAppDataTest {

    /**
     * The settings' Reset app data, once confirmed, relaunches the app, which then holds no messages
     * or settings and starts as new.
     */
    @Test
    public void resetDataClearsTablesAndSettingsAndRestartsAtLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SecurePreferences.getInstance().putString("UI_HANDED", "LEFT");
        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        DataMap message = new DataMap();
        message.put("uuid", "m1");
        message.put("person_number", "+447700900123");
        message.put("message", "hello");
        messages.insertRecord(message);

        AppScreens screens = new AppScreens();
        screens.start();
        SM_fragmentActivity settings = screens.open(screens.appMenu("Settings"));
        AppScreens.tap(AppScreens.find(settings.getWindow().getDecorView(), "Reset app data"));
        screens.accept("Reset app data");
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(SM_launch.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        screens.closeAll();

        Robolectric.buildActivity(SM_launch.class, relaunch).setup();
        Robolectric.buildActivity(SM_fragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                .pause().stop().destroy();

        assertEquals(0, messages.countEntries());
        assertEquals("", SecurePreferences.getString("UI_HANDED"));

        // The next start is a first run again.
        Robolectric.buildActivity(SM_launch.class).setup();
        assertEquals("FIRST_RUN", shadowOf(app).getNextStartedActivity().getStringExtra("APPLICATION"));
    }

    /** The restart after the settings (int PREACTIONS) drops the screen builder but keeps the data. */
    @Test
    public void settingsRestartKeepsTheData() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SecurePreferences.getInstance().putString("UI_HANDED", "LEFT");
        Robolectric.buildActivity(SM_launch.class).setup();
        ActivityController<SM_fragmentActivity> summary = Robolectric.buildActivity(SM_fragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        BusProvider.getBus().post(new ApnPickerCancelEvent());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        summary.pause().stop().destroy();
        AppManager before = AppManager.getInstance(app);
        Robolectric.buildActivity(SM_launch.class, relaunch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("APP_MESSAGES_SUMMARY", next.getStringExtra("APPLICATION"));
        Robolectric.buildActivity(SM_fragmentActivity.class, next).setup().pause().stop().destroy();

        assertNotSame(before, AppManager.getInstance(app));
        assertEquals("LEFT", SecurePreferences.getString("UI_HANDED"));
    }
}
