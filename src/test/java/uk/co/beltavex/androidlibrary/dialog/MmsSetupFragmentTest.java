package uk.co.beltavex.androidlibrary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.services.AppScreens;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.stubserver.AppWebService;

/** The MMS setup wizard (APP_MMS_WIZARD): its last step tests the picked APN's MMSC. */
@RunWith(RobolectricTestRunner.class)
public class MmsSetupFragmentTest {

    private final AppScreens screens = new AppScreens();

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Without MMS settings the app menu's MMS Setup asks first; its yes opens the wizard. */
    @Test
    public void appMenuMmsSetupWithoutSettingsAsksThenOpensTheWizard() {
        screens.start();
        assertNull(screens.appMenu("MMS Setup"));
        screens.accept("No MMS settings");

        SM_fragmentActivity wizard = screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.l_container_content) instanceof MmsSetupFragment);
    }

    @Test
    public void refusedMmscEndsInTheFailureStepOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MmsServer mmsc = MmsServer.start();
        mmsc.stop();
        AppWebService service = AppWebService.start();
        Map<String, String> apn = new LinkedHashMap<String, String>();
        apn.put("uuid", "a1");
        apn.put("name", "Carrier MMS");
        apn.put("mcc", "234");
        apn.put("mnc", "10");
        apn.put("mmsc", mmsc.url());
        apn.put("type", "mms");
        apn.put("wifi", "1");
        service.insert("lib_mms_apns", apn);
        SecurePreferences.getInstance().putString("MMS_MY_NUMBER", "07700900123");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23410");

        try {
            ActivityController<SM_fragmentActivity> wizard = Robolectric.buildActivity(SM_fragmentActivity.class,
                    new AppManager(app).createIntent("APP_MMS_WIZARD")).setup();
            ViewGroup choices = (ViewGroup) wizard.get().findViewById(R.id.container);
            Await.until("the APN choices", () -> choices.getChildCount() > 1 && choices.getChildAt(1) instanceof Button);
            choices.getChildAt(1).performClick();

            TextView title = (TextView) wizard.get().findViewById(R.id.sub_title);
            Await.until("the test result", () -> title.getText().toString().endsWith("FAILED!"));
            // six tries in all; the wizard stays on the MMSC test step (4) and never goes on to success
            assertEquals("Checking Server MMSC : FAILED!", title.getText().toString());
            assertEquals(4, ((MmsSetupFragment) wizard.get().getSupportFragmentManager().findFragmentById(R.id.l_container_content)).stateIndex);
            wizard.pause().stop().destroy();
        } finally {
            service.stop();
        }
    }
}
