package uk.co.beltavex.smartmessenger.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.SM_application;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

@RunWith(RobolectricTestRunner.class)
public class ThemesScreenTest {

    private final SM_application app = (SM_application) RuntimeEnvironment.getApplication();
    private ActivityController<SM_fragmentActivity> shown;
    private ServiceController<SM_service_db> database;

    @After
    public void tearDown() {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        database.destroy();
    }

    /** Leaves the screen shown for the one the app started, through SM_launch when it restarts. */
    private View next() {
        if (shown != null) {
            shown.pause().stop();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent.getComponent().getClassName().equals(SM_launch.class.getName())) {
            Robolectric.buildActivity(SM_launch.class, intent).setup();
            intent = shadowOf(app).getNextStartedActivity();
        }
        shown = Robolectric.buildActivity(SM_fragmentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.get().getWindow().getDecorView();
    }

    private int topBarColour() {
        return ((ColorDrawable) shown.get().findViewById(R.id.l_menubar_top_a).getBackground()).getColor();
    }

    /** The app menu's Themes entry, then a click on the named theme; the app starts again with it. */
    private void choose(String name) {
        AppScreens.appMenu(shown.get().getWindow().getDecorView(), "Themes");
        ListView list = AppScreens.find(next(), ListView.class);
        Await.until("the nine built-in themes listed", () -> list.getCount() == 9);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        View row = AppScreens.find(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.indexOfChild(row), 0);
        Await.until("the restart", () -> shadowOf(app).peekNextStartedActivity() != null);
        next();
    }

    /** A theme clicked on the themes screen colours the screens, and stays chosen over later starts. */
    @Test
    public void themeClickedOnTheThemesScreenIsAppliedAndKeptOverStarts() {
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        // as the web service's settings turn it on; the database service then seeds the built-in themes
        SecurePreferences.getInstance().putString("SYSTEM_SYNC_THEMES", "1");
        database = Robolectric.buildService(SM_service_db.class).create();
        SqliteTableHelper themes = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_THEMES"));
        Await.until("the built-in themes", () -> themes.countEntries() == 9);
        themes.close();
        Robolectric.buildActivity(SM_launch.class).setup();
        next();
        assertEquals(0xff384248, topBarColour());

        choose("Android L Indigo Dark");
        assertEquals(0xff304ffe, topBarColour());
        choose("Photo Waves");
        assertEquals(0x99000000, topBarColour());

        // four more starts of the app, each left again by the user; the application's start loads
        // the stored theme
        for (int i = 0; i < 4; i++) {
            shown.pause().stop().destroy();
            shown = null;
            app.onAppStart();
            Robolectric.buildActivity(SM_launch.class).setup();
            next();
        }
        assertEquals("THEME_PHOTO_WAVES_00", SecurePreferences.getString("THEME_KEY"));
        assertEquals(0x99000000, topBarColour());
    }
}
