package uk.co.beltavex.androidlibrary.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.SM_service_db;

/**
 * The purchases screen's billing: AppBaseActivity binds BillingManager to the store's billing
 * service (the stand-in InAppBillingService), fills the catalogue's prices and titles from it,
 * buys through it, and stores what it reports as owned.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** Collects the database statements the billing code posts on the bus. */
    public static class StatementCollector {
        final ArrayList<SqlOperation> statements = new ArrayList<SqlOperation>();

        @Subscribe
        public void collect(SqlOperation statement) {
            statements.add(statement);
        }
    }

    private Application app;
    private ActivityController<SM_fragmentActivity> screen;
    private StatementCollector collector;
    private final AppScreens screens = new AppScreens();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InAppBillingService.reset();
        InAppBillingService.addItem("iap_premium_base", "inapp", "£1.49", "Premium themes", "All preset and remote themes");
        InAppBillingService.addItem("prem_dev_support_sub", "subs", "£0.99", "Developer support", "Monthly support and custom themes");

        // Robolectric does not start a bound service: the bind BillingManager makes to the
        // service the manifest declares is answered here with the stand-in's binder.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        ComponentName component = new ComponentName(app.getPackageName(), InAppBillingService.class.getName());
        Intent bind = new Intent().setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, store.onBind(bind));
    }

    @After
    public void tearDown() {
        if (collector != null) {
            BusProvider.getBus().unregister(collector);
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screens.closeAll();
    }

    /** Opens the purchases screen as the app's menu and premium prompts do. */
    private SM_fragmentActivity openPurchases() {
        screen = Robolectric.buildActivity(SM_fragmentActivity.class, new AppManager(app).createIntent("APP_PURCHASES")).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private static void waitForBillingThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BillingThread) {
                thread.join(10000);
            }
        }
    }

    private static DataMap row(String productId, String type, String status) {
        DataMap row = new DataMap();
        row.put("productId", productId);
        row.put("type", type);
        row.put("status", status);
        return row;
    }

    @Test
    public void catalogueTakesThePricesAndTitlesTheStoreReports() throws Exception {
        Context context = app;
        SchemaFactory schemas = new SchemaFactory(context);
        QueryDefinition purchasesTable = schemas.createDbTable("DBTABLE_SYNC_PURCHASES");
        // The catalogue as the sync with the developer's server leaves it: ids and types only.
        SqliteTableHelper table = new SqliteTableHelper(context, purchasesTable);
        table.saveRecord(row("iap_premium_base", "inapp", "1"));
        table.saveRecord(row("prem_dev_support_sub", "subs", "1"));

        openPurchases();
        collector = new StatementCollector();
        BusProvider.getBus().register(collector);

        // After the catalogue sync the app asks for the store's details (SyncManager.syncPurchases).
        Pairs details = new Pairs();
        details.names = new String[] {"price", "description", "title"};
        details.values = new String[] {"price", "description", "title"};
        details.handler = purchasesTable;
        BusProvider.getBus().post(details);
        waitForBillingThreads();
        ShadowLooper.idleMainLooper();

        assertEquals(2, collector.statements.size());
        SM_service_db database = Robolectric.setupService(SM_service_db.class);
        for (SqlOperation statement : collector.statements) {
            database.addPendingTask(statement);
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        // What the purchases list shows.
        HashMap<String, DataMap> listed = new HashMap<String, DataMap>();
        for (DataMap item : new SqliteTableHelper(context, schemas.createDbView("DBVIEW_PURCHASES_REMOTE")).selectAll()) {
            listed.put(item.getString("productId"), item);
        }
        assertEquals(2, listed.size());
        assertEquals("£1.49", listed.get("iap_premium_base").getString("price"));
        assertEquals("Premium themes", listed.get("iap_premium_base").getString("title"));
        assertEquals("£0.99", listed.get("prem_dev_support_sub").getString("price"));
        assertEquals("Developer support", listed.get("prem_dev_support_sub").getString("title"));
        assertEquals("Monthly support and custom themes", listed.get("prem_dev_support_sub").getString("description"));
    }

    @Test
    public void appMenuUpgradesListsTheUpgradesOnOffer() {
        new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_SYNC_PURCHASES")).saveRecord(row("iap_premium_base", "inapp", "1"));
        screens.start();
        SM_fragmentActivity upgrades = screens.open(screens.appMenu("Upgrades"));

        assertNotNull(AppScreens.find(upgrades.getWindow().getDecorView(), "Upgrades"));
        assertEquals("iap_premium_base", ((DataMap) screens.rows(R.id.l_container_content, 1).getAdapter().getItem(0)).getString("productId"));
    }

    @Test
    public void buyOpensTheStoreButBuysAndUnlocksNothing() {
        SecurePreferences prefs = SecurePreferences.getInstance();
        new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_SYNC_PURCHASES")).saveRecord(row("iap_premium_base", "inapp", "1"));
        SM_fragmentActivity activity = openPurchases();

        // A click on the catalogue's row.
        ListView list = AppScreens.rows(activity.getWindow().getDecorView(), 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentSenderRequest storeFlow = shadowOf((Activity) activity).getLastIntentSenderRequest();
        assertNotNull(storeFlow);
        assertEquals(396734342, storeFlow.requestCode);
        assertFalse(prefs.hasProductId("iap_premium_base,prem_dev_support_sub"));
        assertEquals("", prefs.getProductIds());
    }

    @Test
    public void purchaseTheStoreReportsIsStoredEncrypted() {
        InAppBillingService.reportPurchase(app.getPackageName(), "iap_premium_base");

        openPurchases();

        SecurePreferences prefs = SecurePreferences.getInstance();
        assertTrue(prefs.hasProductId("iap_premium_base"));
        assertFalse(prefs.hasProductId("prem_dev_support_sub"));
        for (Object value : app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getAll().values()) {
            assertFalse(String.valueOf(value).contains("iap_premium_base"));
        }
    }

    @Test
    public void purchaseResultTheStoreDoesNotConfirmUnlocksNothing() {
        SM_fragmentActivity activity = openPurchases();

        // A result for the purchase request that claims a purchase the store never reports.
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"forged.1\",\"productId\":\"iap_premium_base\",\"purchaseState\":0}");
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        shadowOf((Activity) activity).callOnActivityResult(396734342, Activity.RESULT_OK, result);

        assertFalse(SecurePreferences.getInstance().hasProductId("iap_premium_base"));
    }

    @Test
    public void purchasesTheStoreNoLongerReportsAreDroppedOnConnect() {
        InAppBillingService.reportPurchase(app.getPackageName(), "prem_dev_support_sub");
        openPurchases();
        assertTrue(SecurePreferences.getInstance().hasProductId("prem_dev_support_sub"));
        screen.pause().stop().destroy();

        // The subscription ends (the store no longer lists it); the next screen's connect re-reads.
        InAppBillingService.reset();
        openPurchases();

        assertFalse(SecurePreferences.getInstance().hasProductId("prem_dev_support_sub"));
    }
}
