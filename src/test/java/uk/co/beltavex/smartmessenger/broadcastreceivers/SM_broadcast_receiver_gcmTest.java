package uk.co.beltavex.smartmessenger.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.DialogConfig;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.SM_launch;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_intentservice_gcm;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

/** Push commands from the developer (J21): GCM broadcast, receiver, intent service, ActionProcessor. */
@RunWith(RobolectricTestRunner.class)
public class SM_broadcast_receiver_gcmTest {

    private Application app;
    private ServiceController<SM_service_db> database;
    private final List<DialogConfig> dialogs = new ArrayList<DialogConfig>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = Robolectric.buildService(SM_service_db.class).create();
        BusProvider.getBus().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        database.destroy();
    }

    @Subscribe
    public void dialog(DialogConfig dialog) {
        dialogs.add(dialog);
    }

    @Test
    public void pushedCommandsAreCarriedOut() {
        push("{\"user_mask\":\"ALL\",\"type\":\"DIALOG\",\"msg_title\":\"Heads up\",\"msg_message\":\"Servers move tonight\"}");
        assertEquals(1, dialogs.size());
        assertEquals("DIALOG_INFO", dialogs.get(0).type);
        assertEquals("Heads up", dialogs.get(0).title);
        assertEquals("Servers move tonight", dialogs.get(0).message);

        push("{\"user_mask\":\"ALL\",\"type\":\"TOAST\",\"msg_message\":\"Thanks for testing\"}");
        assertEquals("Thanks for testing", ShadowToast.getTextOfLatestToast());

        push("{\"user_mask\":\"ALL\",\"type\":\"PREFERENCE\",\"type_args\":\"TTS_INTERVAL:60:REMOTE_MMS_DEBUG:0\"}");
        assertEquals("60", SecurePreferences.getString("TTS_INTERVAL"));
        assertEquals("0", SecurePreferences.getString("REMOTE_MMS_DEBUG"));
    }

    @Test
    public void pushedDialogIsShownAgainWhenItsScreenIsRecreated() {
        SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);
        // the app's start opens the summary
        Robolectric.buildActivity(SM_launch.class).setup();
        ActivityController<SM_fragmentActivity> screen = Robolectric.buildActivity(SM_fragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        push("{\"user_mask\":\"ALL\",\"type\":\"DIALOG\",\"msg_title\":\"Heads up\",\"msg_message\":\"Servers move tonight\"}");

        // as the system does when the phone turns
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        TextView title = (TextView) dialog.getView().findViewById(R.id.title);
        assertEquals("Heads up", title.getText().toString());
        screen.pause().stop().destroy();
        AppManager.release();
    }

    @Test
    public void pushedMessageLandsInTheInbox() {
        push("{\"user_mask\":\"ALL\",\"type\":\"MESSAGE\",\"type_args\":\"\",\"msg_message\":\"New version out\"}");

        SqliteTableHelper messages = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES"));
        Await.until("the message", () -> messages.selectAll().size() == 1);
        DataMap message = messages.selectAll().get(0);
        assertEquals("SM Dev.", message.getString("person_number"));
        assertEquals("DEV", message.getString("messagebox"));
        assertEquals("New version out", message.getString("message"));
    }

    @Test
    public void pushForAnotherUserGroupIsIgnored() {
        SecurePreferences.getInstance().putString("GCM_EMAIL", "me@example.com");

        // a free install is not in the paid group, and a single-user push names someone else
        push("{\"user_mask\":\"PAID\",\"type\":\"PREFERENCE\",\"type_args\":\"TTS_INTERVAL:60\"}");
        push("{\"user_mask\":\"SINGLE\",\"user_mask_args\":\"other@example.com\",\"type\":\"PREFERENCE\",\"type_args\":\"TTS_INTERVAL:90\"}");
        assertEquals("", SecurePreferences.getString("TTS_INTERVAL"));

        push("{\"user_mask\":\"SINGLE\",\"user_mask_args\":\"me@example.com\",\"type\":\"PREFERENCE\",\"type_args\":\"TTS_INTERVAL:120\"}");
        assertEquals("120", SecurePreferences.getString("TTS_INTERVAL"));
    }

    @Test
    public void deletedMessagesNoticeShowsANotificationInsteadOfACommand() {
        push("{\"user_mask\":\"ALL\",\"type\":\"PREFERENCE\",\"type_args\":\"TTS_INTERVAL:60\"}", "deleted_messages");

        assertEquals("", SecurePreferences.getString("TTS_INTERVAL"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertNotNull(notice);
        assertEquals("GCM Notification", notice.extras.getString(Notification.EXTRA_TITLE));
    }

    private void push(String payload) {
        push(payload, null);
    }

    /**
     * Delivers a push as Google Play services does (the RECEIVE broadcast with the payload in the
     * "message" extra, a notice of the push service in "message_type"), then runs the intent
     * service the receiver started.
     */
    private void push(String payload, String messageType) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        push.putExtra("message", payload);
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        // leaves out the services an earlier push started
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(SM_intentservice_gcm.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(SM_intentservice_gcm.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
