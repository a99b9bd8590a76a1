package uk.co.beltavex.smartmessenger.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.services.Await;

/** The MMSC connection test (J17). */
@RunWith(RobolectricTestRunner.class)
public class SM_mms_test_dialogTest {

    private MmsServer mmsc;

    @Before
    public void setUp() throws Exception {
        mmsc = MmsServer.start();
        // the MMS settings as the user enters them: the MMSC on this machine, no proxy
        SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.putString("MMS_MMSC_ADDRESS", mmsc.url());
        prefs.putString("MMS_MMSC_PROXY_ADDRESS", "");
        prefs.putString("MMS_PORT", "");
        prefs.putString("MMS_WIFI", "1");
    }

    @After
    public void tearDown() {
        mmsc.stop();
    }

    @Test
    public void passesAgainstTheRunningMmsc() {
        SM_mms_test_dialog dialog = Robolectric.buildActivity(SM_mms_test_dialog.class).setup().get();

        Await.until("the test result", () -> dialog.titleText.getText().toString().startsWith("MMSC "));
        assertEquals("MMSC Pass", dialog.titleText.getText().toString());
    }

    @Test
    public void failsWhenTheMmscIsDown() {
        mmsc.stop();
        SM_mms_test_dialog dialog = Robolectric.buildActivity(SM_mms_test_dialog.class).setup().get();

        Await.until("the test result", () -> dialog.titleText.getText().toString().startsWith("MMSC "));
        assertEquals("MMSC Failed", dialog.titleText.getText().toString());
        assertTrue(dialog.infoText.getText().toString(), dialog.infoText.getText().toString().startsWith("Could not connect :\n"));
    }
}
