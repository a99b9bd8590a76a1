package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.menu.ThemeDefinitions;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.sync.DefaultThemes;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private static DataMap message(String uuid, String number, String text, long timestamp) {
        DataMap m = new DataMap();
        m.put("uuid", uuid);
        m.put("thread_id", number);
        m.put("person_number", number);
        m.put("message", text);
        m.put("messagebox", "Inbox");
        m.put("deleted", "0");
        m.put("read", "0");
        m.put("direction", "0");
        m.put("timestamp_message", Long.toString(timestamp));
        return m;
    }

    @Test
    public void firstStartListsStoredConversationsOnTheSummaryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SM_application);
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        table.insertRecord(message("u1", "+441111111111", "hello one", 1000L));
        table.insertRecord(message("u2", "+442222222222", "hello two", 2000L));
        table.close();

        Robolectric.buildActivity(SM_launch.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SM_fragmentActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SM_fragmentActivity> summary = Robolectric.buildActivity(SM_fragmentActivity.class, next).setup();
        ListView list = AppScreens.rows(summary.get().getWindow().getDecorView(), 2);
        assertEquals(2, list.getChildCount());

        // Unread rows draw the name in the default theme's highlight colour, not the red of a
        // missing colour.
        int highlight = ThemeManager.getInstance().parseColor("SHARED_highlightActionNormal");
        assertNotEquals(Color.RED, highlight);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_a);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_c);
            assertEquals(highlight, name.getCurrentTextColor());
            rows.put(name.getText().toString(), text.getText().toString());
        }
        assertEquals("hello one", rows.get("+441111111111"));
        assertEquals("hello two", rows.get("+442222222222"));
        summary.pause().stop().destroy();
    }

    @Test
    public void storedThemeKeyLoadsThatThemeWithTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        DataMap theme = ThemeDefinitions.themeIndigoDark(new ThemeManager()).exportTheme();
        theme.put("theme_key", theme.getString("theme_key") + "_00");
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_THEMES"));
        table.insertRecord(theme);
        table.close();
        SecurePreferences.getInstance().putString("THEME_KEY", theme.getString("theme_key"));

        DefaultThemes.applyStoredTheme(app);

        ThemeManager tm = ThemeManager.getInstance();
        assertEquals(theme.getString("theme_key"), tm.getThemeKey());
        assertEquals(R.layout.item_summary_a, tm.getLayoutId("LISTVIEW_MESSAGES_SUMMARY:LAYOUT"));
        assertEquals(R.id.cell_background, tm.getResourceId("RES_CELL_BACKGROUND"));
        assertTrue(tm.getDimension("DIMEN_10") > 0);
    }
}
