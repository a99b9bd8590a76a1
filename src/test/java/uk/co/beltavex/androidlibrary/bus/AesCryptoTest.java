package uk.co.beltavex.androidlibrary.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted settings rest on AesCrypto: a value encrypted with a key reads back only with that key. */
@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    @Test
    public void encryptedValueReadsBackWithItsKeyOnly() {
        String hex = AesCrypto.encryptToHex("device-key", "prem_dev_support_sub:1234");

        assertNotEquals("prem_dev_support_sub:1234", hex);
        assertNotEquals(hex, AesCrypto.encryptToHex("device-key", "prem_dev_support_sub:1234"));
        assertEquals("prem_dev_support_sub:1234", AesCrypto.decryptHex("device-key", hex));
        assertNotEquals("prem_dev_support_sub:1234", AesCrypto.decryptHex("other-key", hex));
        assertEquals("", AesCrypto.decryptHex("device-key", "abc"));
    }
}
