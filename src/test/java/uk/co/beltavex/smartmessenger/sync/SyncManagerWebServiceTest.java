package uk.co.beltavex.smartmessenger.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.stubserver.AppWebService;

/** The startup sync with the app's web service (J19, with J18's catalogue) and the push registration in it (J20). */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerWebServiceTest {

    private AppWebService service;
    private Application app;
    private int versionCode;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private final List<Toast2> toasts = new ArrayList<Toast2>();
    private boolean syncDone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        service = AppWebService.start();

        service.insert("purchases", row("productId", "premium_upgrade", "title", "Premium",
                "description", "All features", "type", "inapp", "price", "1.99", "updated", "20240101"));
        service.insert("remote_themes", row("theme_key", "NIGHT_SKY", "theme_uuid", "t-1",
                "theme_name", "Night sky", "theme_type", "0", "theme_updated", "1700000000"));
        service.insert("vars", row("uuid", "v1", "keyname", "TTS_INTERVAL", "type", "PREF", "value", "30"));
        service.insert("vars", row("uuid", "v2", "keyname", "ADS_FREQ", "type", "PREF_ENC", "value", "4"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        service.insert("sys_messages", row("uuid", "d1", "_timestamp", "2024-05-01 10:00:00",
                "valid_from", format.format(new Date(now - 3600000L)), "valid_to", format.format(new Date(now + 3600000L)),
                "version_min", Integer.toString(versionCode - 1), "version_max", Integer.toString(versionCode + 1),
                "enabled", "1", "user_mask", "ALL", "type", "PREFERENCE", "type_args", "DEVELOPER_NOTE:hello"));

        database = Robolectric.buildService(SM_service_db.class).create();
        BusProvider.getBus().register(this);
        endEarlierSyncs();
    }

    /**
     * The startup syncs of services that earlier tests started may still be backing off from a web
     * service they could not reach; interrupted, they give up their retries, and only this test's
     * sync then talks to this test's web service.
     */
    private static void endEarlierSyncs() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("SingleEventWorker")) {
                thread.interrupt();
            }
        }
        Await.offMain("the earlier syncs", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("SingleEventWorker")));
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        if (tasks != null) {
            tasks.destroy();
        }
        database.destroy();
        service.stop();
    }

    @Subscribe
    public void toast(Toast2 toast) {
        toasts.add(toast);
    }

    /** The last step of the sync asks the task queue to work through the MMS queue. */
    @Subscribe
    public void task(StatusEvent task) {
        if ("TASK_PROCESS_MMS_QUE".equals(task.task)) {
            syncDone = true;
        }
    }

    @Test
    public void startupSyncFetchesCatalogueThemesMessagesAndSettings() {
        service.insert("vars", row("uuid", "v3", "keyname", "MIN_VERSION_WARNING", "type", "VERSION",
                "value", Integer.toString(versionCode + 5)));
        service.insert("vars", row("uuid", "v4", "keyname", "MIN_VERSION_DISABLED", "type", "VERSION",
                "value", Integer.toString(versionCode - 1)));

        // the task queue service posts the startup event (mode 0) five seconds after it starts
        tasks = Robolectric.buildService(SM_service_events.class).create();

        SqliteTableHelper purchases = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_SYNC_PURCHASES"));
        SqliteTableHelper themes = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_REMOTE_THEMES"));
        Await.until("the startup sync", () -> syncDone);
        // the catalogue and the themes list are copied by the database service after the sync posts them
        Await.until("the purchase catalogue", () -> purchases.findByColumn("productId", "premium_upgrade") != null
                && themes.findByColumn("theme_key", "NIGHT_SKY") != null);

        DataMap product = purchases.findByColumn("productId", "premium_upgrade");
        assertEquals("Premium", product.getString("title"));
        assertEquals("1.99", product.getString("price"));
        assertEquals("Night sky", themes.findByColumn("theme_key", "NIGHT_SKY").getString("theme_name"));
        assertEquals("30", SecurePreferences.getString("TTS_INTERVAL"));
        assertEquals("4", SecurePreferences.getInstance().getDecrypted("ADS_FREQ"));
        // the developer message ran through ActionProcessor and is not picked again
        assertEquals("hello", SecurePreferences.getString("DEVELOPER_NOTE"));
        assertEquals("2024-05-01 10:00:00", SecurePreferences.getString("LAST_ANNOUNCE"));
        assertNotNull(outdatedToast());
        assertEquals("update", outdatedToast().action);
    }

    @Test
    public void startupSyncRegistersForPushAndStoresTheRank() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        SecurePreferences.getInstance().putInt("USEAGE_DAY_AVERAGE", 5);
        service.insert("gcm_users", row("regid", "other-1", "email", "paid@example.com", "type", "PREMIUM", "influence", "2", "uda", "1"));
        service.insert("gcm_users", row("regid", "other-2", "email", "light@example.com", "type", "FREE", "influence", "1", "uda", "2"));

        tasks = Robolectric.buildService(SM_service_events.class).create();
        Await.until("the startup sync", () -> syncDone);

        String regid = SecurePreferences.getString("GCM_REGID");
        List<Map<String, String>> mine = service.query("SELECT * FROM gcm_users WHERE email = ?", "me@example.com");
        assertEquals(1, mine.size());
        assertEquals(regid, mine.get(0).get("regid"));
        assertEquals("5", mine.get(0).get("uda"));
        assertEquals("FREE", mine.get(0).get("type"));
        assertEquals("NONE", mine.get(0).get("purchases"));
        // one user has more influence (a paid install), the other the same but less daily use
        assertEquals("2", SecurePreferences.getString("UDD_INFLUENCE_RANKING"));
    }

    @Test
    public void announcementAlreadyShownIsNotRunAgain() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        service.insert("sys_messages", row("uuid", "d2", "_timestamp", "2024-06-01 09:00:00",
                "valid_from", format.format(new Date(now - 3600000L)), "valid_to", format.format(new Date(now + 3600000L)),
                "version_min", Integer.toString(versionCode - 1), "version_max", Integer.toString(versionCode + 1),
                "enabled", "1", "user_mask", "ALL", "type", "PREFERENCE", "type_args", "DEVELOPER_NOTE:again"));
        // as the run that showed the first announcement left it
        SecurePreferences.getInstance().putString("LAST_ANNOUNCE", "2024-05-01 10:00:00");

        // a start without the full sync runs the announcement check once
        new SyncManager().runStartup(app, null);

        assertEquals("again", SecurePreferences.getString("DEVELOPER_NOTE"));
        assertEquals("2024-06-01 09:00:00", SecurePreferences.getString("LAST_ANNOUNCE"));
    }

    private Toast2 outdatedToast() {
        for (Toast2 toast : toasts) {
            if ("OUTDATED!".equals(toast.title)) {
                return toast;
            }
        }
        return null;
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
