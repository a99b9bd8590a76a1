package uk.co.beltavex.smartmessenger.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.services.Await;
import uk.co.beltavex.stubserver.AppWebService;

/** The MMS setup wizard (J16): the APN choices for the SIM's network come from the web service's APN table. */
@RunWith(RobolectricTestRunner.class)
public class SM_mms_wizard_dialogTest {

    private AppWebService service;
    private Application app;
    private ActivityController<SM_mms_wizard_dialog> wizard;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = AppWebService.start();
        service.insert("lib_mms_apns", row("uuid", "a1", "name", "Carrier MMS", "mcc", "234", "mnc", "10",
                "mmsc", "http://mms.carrier.example/servlets/mms", "mmsproxy", "proxy.carrier.example", "mmsport", "8080",
                "type", "mms", "wifi", "0", "username", "web", "password", "web"));
        service.insert("lib_mms_apns", row("uuid", "a2", "name", "Carrier Contract", "mcc", "234", "mnc", "10",
                "mmsc", "http://mmsc.carrier.example", "mmsproxy", "", "mmsport", "80", "type", "default,supl,mms"));
        // another network, a data-only APN and one without an MMSC are not offered
        service.insert("lib_mms_apns", row("uuid", "a3", "name", "Other network", "mcc", "234", "mnc", "15",
                "mmsc", "http://mms.other.example", "type", "mms"));
        service.insert("lib_mms_apns", row("uuid", "a4", "name", "Carrier Internet", "mcc", "234", "mnc", "10",
                "mmsc", "http://mms.carrier.example/servlets/mms", "type", "default"));
        service.insert("lib_mms_apns", row("uuid", "a5", "name", "Carrier Broken", "mcc", "234", "mnc", "10",
                "mmsc", "", "type", "mms"));
        SecurePreferences.getInstance().putString("MMS_MY_NUMBER", "07700900123");
    }

    @After
    public void tearDown() {
        wizard.pause().stop().destroy();
        service.stop();
    }

    @Test
    public void apnChoicesComeFromTheServiceAndThePickIsStored() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23410");

        wizard = Robolectric.buildActivity(SM_mms_wizard_dialog.class).setup();
        Await.until("the APN choices", () -> !buttons().isEmpty());

        List<Button> choices = buttons();
        assertEquals(2, choices.size());
        assertEquals("Carrier Contract\nMMSC:http://mmsc.carrier.example\n:80:default,supl,mms", choices.get(0).getText().toString());
        assertTrue(choices.get(1).getText().toString().startsWith("Carrier MMS\nMMSC:http://mms.carrier.example/servlets/mms"));

        choices.get(1).performClick();
        assertEquals("http://mms.carrier.example/servlets/mms", SecurePreferences.getString("MMS_MMSC_ADDRESS"));
        assertEquals("proxy.carrier.example", SecurePreferences.getString("MMS_MMSC_PROXY_ADDRESS"));
        assertEquals("8080", SecurePreferences.getString("MMS_PORT"));
        assertEquals("web", SecurePreferences.getString("MMS_USERNAME"));
        assertEquals(1, SecurePreferences.getInstance().getInt("MMS_WIZARD", 0));
        assertTrue(wizard.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard.get()).getResultCode());
        DataMap result = DataMap.fromString(shadowOf(wizard.get()).getResultIntent().getStringExtra("FIELD_RECORD_RESULT"));
        assertEquals("proxy.carrier.example", result.getString("MMS_MMSC_PROXY_ADDRESS"));
    }

    @Test
    public void networkWithoutSettingsGetsTheNoConfigScreen() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23420");

        wizard = Robolectric.buildActivity(SM_mms_wizard_dialog.class).setup();
        Await.until("the no config screen", () -> wizard.get().button.getVisibility() == View.VISIBLE);

        assertTrue(buttons().isEmpty());
        assertEquals("Finish", wizard.get().button.getText().toString());
        assertTrue(wizard.get().infoText.getText().toString().contains("No Config For Carrier!"));
    }

    @Test
    public void phoneWithoutNetworkGetsTheNoConfigScreen() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");

        wizard = Robolectric.buildActivity(SM_mms_wizard_dialog.class).setup();
        Await.until("the no config screen", () -> wizard.get().button.getVisibility() == View.VISIBLE);

        assertEquals("Finish", wizard.get().button.getText().toString());
    }

    private List<Button> buttons() {
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < wizard.get().container.getChildCount(); i++) {
            View child = wizard.get().container.getChildAt(i);
            if (child instanceof Button && child != wizard.get().button) {
                buttons.add((Button) child);
            }
        }
        return buttons;
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
