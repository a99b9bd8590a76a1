package uk.co.beltavex.androidlibrary.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings such as purchases and keys are stored encrypted with the device's id. */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void encryptedSettingReadsBackAndIsNotStoredPlain() {
        SecurePreferences.init(RuntimeEnvironment.getApplication());
        SecurePreferences prefs = SecurePreferences.getInstance();

        prefs.putEncrypted("ANALYTICS_KEY", "UA-1234-5");

        assertNotEquals("UA-1234-5", SecurePreferences.getString("ANALYTICS_KEY"));
        assertEquals("UA-1234-5", prefs.getDecrypted("ANALYTICS_KEY"));
        assertEquals("fallback", prefs.getDecryptedWithDefault("NOT_SET", "fallback"));
    }
}
