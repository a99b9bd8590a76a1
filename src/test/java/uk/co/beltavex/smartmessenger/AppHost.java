package uk.co.beltavex.smartmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.drive.server.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.stubserver.AppWebService;

/**
 * The host's part of starting the app: starts on loopback the servers the app talks to (its web
 * service, with the upgrades on offer, Google Drive and the carrier's MMSC) and answers the app's bind
 * to the store with the billing stand-in, which answers unpaid. It then launches SM_launch under
 * Robolectric with the manifest's SM_application, follows each activity and service it starts, waits
 * for the startup sync to fill the upgrades catalogue and opens the purchases screen. Each screen's
 * view tree is printed and a PNG of it saved to target/screens/. Run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final String[][] UPGRADES = {
        {"iap_premium_base", "inapp", "1.49", "Premium themes", "All preset and remote themes"},
        {"prem_dev_support_sub", "subs", "0.99", "Developer support", "Monthly support and custom themes"},
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> shown;
    private int screens;

    @Test
    public void start() throws Exception {
        AppWebService web = AppWebService.start();
        DriveServer drive = DriveServer.start();
        MmsServer mmsc = MmsServer.start();
        System.out.println("MMSC: " + mmsc.url());
        for (String[] upgrade : UPGRADES) {
            web.insert("purchases", Map.of("productId", upgrade[0], "type", upgrade[1], "price", upgrade[2],
                    "title", upgrade[3], "description", upgrade[4], "status", "1"));
            InAppBillingService.addItem(upgrade[0], upgrade[1], upgrade[2], upgrade[3], upgrade[4]);
        }
        ComponentName store = new ComponentName(app, InAppBillingService.class);
        Intent bind = new Intent().setComponent(store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
        try {
            for (Intent next = new Intent(app, SM_launch.class); next != null && screens < 5; ) {
                open(next);
                next = shadowOf(app).getNextStartedActivity();
            }
            SqliteTableHelper catalogue = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_SYNC_PURCHASES"));
            Await.until("the startup sync", () -> runServices() && catalogue.countEntries() == UPGRADES.length);
            open(new AppManager(app).createIntent("APP_PURCHASES"));
        } finally {
            web.stop();
            drive.stop();
            mmsc.stop();
        }
    }

    /** Opens a screen as the phone does, the one shown before going to the background. */
    private void open(Intent intent) throws Exception {
        if (shown != null) {
            shown.pause().stop();
        }
        shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        ShadowLooper.idleMainLooper();
        runServices();
        show(++screens, shown.get());
    }

    /** Runs the services the app started, as the phone would: each is created once, then started. */
    private boolean runServices() {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.get(name).withIntent(start).startCommand(0, 1);
        }
        return true;
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        print(root, "");
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        int pkg = view.getId() >>> 24;
        String id = pkg == 0x7f || pkg == 0x01 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
