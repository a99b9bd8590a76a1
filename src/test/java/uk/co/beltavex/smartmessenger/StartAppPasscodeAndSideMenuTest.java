package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beltavex.smartmessenger.services.AppScreens.find;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.AppScreens;

@RunWith(RobolectricTestRunner.class)
public class StartAppPasscodeAndSideMenuTest {

    /** The screen builder keeps the first context it is given; each test's app needs its own. */
    @Before
    public void releaseScreenBuilder() {
        AppManager.release();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Each test's screens are closed even when it fails, so none stays registered on the bus. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    private static DataMap message(String uuid, String number, String box) {
        DataMap m = new DataMap();
        m.put("uuid", uuid);
        m.put("thread_id", number);
        m.put("person_number", number);
        m.put("message", "hello " + uuid);
        m.put("messagebox", box);
        m.put("deleted", "0");
        m.put("read", "1");
        m.put("direction", "0");
        m.put("timestamp_message", "1000");
        return m;
    }

    /**
     * Lets the screen run and draw until the condition holds: a bar button's click is dispatched
     * once its touch ripple has been drawn to its end.
     */
    private static void waitFor(View screen, BooleanSupplier condition) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            screen.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Shown whole: laid out with a height and not cut off by the views around it. */
    private static boolean shown(View view) {
        Rect visible = new Rect();
        return view.getHeight() > 0 && view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight();
    }

    private static int rows(View container) {
        ListView list = find(container, ListView.class);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static int row(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(((DataMap) list.getAdapter().getItem(i)).getString("person_number"))) {
                return i;
            }
        }
        return -1;
    }

    private ActivityController<SM_launch> launch() {
        ActivityController<SM_launch> launch = open(Robolectric.buildActivity(SM_launch.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return launch;
    }

    /** With app security on, only the stored passcode typed into the start form opens the summary. */
    @Test
    public void passcodeFormOpensTheSummaryOnlyForTheStoredPasscode() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SecurePreferences.getInstance().putInt("SECURITY_APP_ENABLED", 1);
        SecurePreferences.getInstance().putString("SECURITY_APP_PASSCODE", "4711");

        SM_launch launch = launch().get();
        View form = launch.getWindow().getDecorView();
        assertNotNull(find(form, "Passcode"));
        EditText field = find(form, EditText.class);
        View ok = form.findViewWithTag(1);
        assertTrue(shown(field) && shown(ok) && shown(form.findViewWithTag(0)));

        field.setText("1174");
        ok.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", field.getText().toString());
        assertFalse(launch.isFinishing());

        field.setText("4711");
        ok.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SM_fragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("APP_MESSAGES_SUMMARY", next.getStringExtra("APPLICATION"));
        assertTrue(launch.isFinishing());
    }

    /** The form's cancel button leaves the app without opening the summary. */
    @Test
    public void passcodeFormCancelLeavesWithoutOpeningTheSummary() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SecurePreferences.getInstance().putInt("SECURITY_APP_ENABLED", 1);
        SecurePreferences.getInstance().putString("SECURITY_APP_PASSCODE", "4711");

        SM_launch launch = launch().get();
        launch.getWindow().getDecorView().findViewWithTag(0).performClick();
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The top bar's side-menu button opens the side menu listing the message boxes; clicking a box
     * closes the menu and the summary then lists that box's conversations.
     */
    @Test
    public void sideMenuButtonOpensTheMessageBoxesAndABoxClickShowsItsConversations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        table.insertRecord(message("u1", "+441111111111", "Inbox"));
        table.insertRecord(message("u2", "+442222222222", "Inbox"));
        table.insertRecord(message("u3", "+443333333333", "Sent"));
        table.close();

        launch();
        ActivityController<SM_fragmentActivity> controller = open(Robolectric.buildActivity(SM_fragmentActivity.class,
                shadowOf(app).getNextStartedActivity())).setup();
        SM_fragmentActivity summary = controller.get();
        View screen = summary.getWindow().getDecorView();
        View content = summary.findViewById(R.id.l_container_content);
        View side = summary.findViewById(R.id.frag_slider_middle);
        waitFor(screen, () -> rows(content) == 2);
        assertFalse(shown(side));

        // the side-menu button is the last one of the top bar
        ViewGroup bar = (ViewGroup) find(screen, "Messages").getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(screen, () -> shown(side) && rows(side) == 2);

        ListView boxes = AppScreens.rows(side, 2);
        View sent = null;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (find(boxes.getChildAt(i), "Sent") != null) {
                sent = boxes.getChildAt(i);
                assertNotNull(find(sent, "1"));
            }
        }
        assertNotNull(sent);
        boxes.performItemClick(sent, boxes.getPositionForView(sent), 0);

        waitFor(screen, () -> !shown(side) && rows(content) == 1);
        assertNotNull(find(AppScreens.rows(content, 1), "+443333333333"));
    }

    /**
     * The conversation's side menu lists the conversations with their message counts; a click
     * closes it and the screen then shows that conversation's messages.
     */
    @Test
    public void conversationSideMenuListsTheConversationsAndAClickShowsAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        SqliteTableHelper table = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        table.insertRecord(message("u1", "+441111111111", "Inbox"));
        table.insertRecord(message("u2", "+442222222222", "Inbox"));
        table.insertRecord(message("u3", "+443333333333", "Inbox"));
        table.insertRecord(message("u4", "+443333333333", "Inbox"));
        table.close();

        // the summary's conversation with +441111111111 opened
        launch();
        ActivityController<SM_fragmentActivity> summary = open(Robolectric.buildActivity(SM_fragmentActivity.class,
                shadowOf(app).getNextStartedActivity())).setup();
        View conversations = summary.get().findViewById(R.id.l_container_content);
        waitFor(summary.get().getWindow().getDecorView(), () -> rows(conversations) == 3);
        ListView list = AppScreens.rows(conversations, 3);
        int first = row(list, "+441111111111");
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        summary.pause().stop();
        ActivityController<SM_fragmentActivity> controller = open(Robolectric.buildActivity(SM_fragmentActivity.class, open)).setup();
        SM_fragmentActivity chat = controller.get();
        View screen = chat.getWindow().getDecorView();
        View content = chat.findViewById(R.id.l_container_content);
        View side = chat.findViewById(R.id.frag_slider_middle);
        waitFor(screen, () -> rows(content) == 1);

        ViewGroup bar = (ViewGroup) find(screen, "Conversation").getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(screen, () -> shown(side) && rows(side) == 3);

        ListView others = AppScreens.rows(side, 3);
        int other = row(others, "+443333333333");
        assertNotNull(find(others.getChildAt(other), "2"));
        others.performItemClick(others.getChildAt(other), other, 0);

        waitFor(screen, () -> !shown(side) && rows(content) == 2);
        assertEquals("hello u4", ((DataMap) find(content, ListView.class).getAdapter().getItem(1)).getString("message"));
    }
}
